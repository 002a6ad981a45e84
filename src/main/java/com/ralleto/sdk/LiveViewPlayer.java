/*
 * Wraps a native live-view player. The constructor takes the JNI bridge, initPlayer creates the
 * native player into m_Info, and DestroyPlayer tears it down, so every other call belongs between
 * those two and passes m_Info's handle. Cameras are attached by one of two ID kinds, NpID and
 * NpIDExt, and each kind has its own list of session objects. Later calls (detach, audio, bitrate,
 * snapshot) look the session up by ID in the matching list and pass its m_Handle to the native
 * side. Both lists share one lock, and both kinds draw channel indexes from one counter.
 */
package com.ralleto.sdk;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public
class LiveViewPlayer
{
	private JniInterface m_Protocol;
	/**
	 * Filled by CreateLiveViewPlayer; its handle value goes into every native call below.
	 */
	private LVPlayerInfo m_Info;	
	private List<NpSession> m_Sessions;
	private List<NpSessionExt> m_SessionExt;
	/**
	 * Single lock for both session lists, held while either list is searched or changed.
	 */
	private Object m_SessionsLock;
	/**
	 * Starts at -1 so the first attach, of either kind, gets channel index 0. A failed attach does
	 * not give its index back: after attaches 0 and 1 succeed and a third fails using 2, the next
	 * attach gets 3.
	 */
	private AtomicInteger m_chIndexMax = new AtomicInteger(-1);
	
	protected 
	LiveViewPlayer(JniInterface protocol)
	{
		m_Protocol = protocol;
		m_Info = new LVPlayerInfo();
		m_Sessions = new ArrayList<NpSession>();
		m_SessionExt = new ArrayList<NpSessionExt>();
		m_SessionsLock = new Object();
	}
	
	/**
	 * Must run before any method that reads m_Info's handle; the native result code is returned as
	 * is.
	 */
	protected int 
	initPlayer(long serverHandle)
	{
		return m_Protocol.CreateLiveViewPlayer(serverHandle, m_Info);
	}
	
	protected int 
	DestroyPlayer()
	{
		return m_Protocol.DestroyLiveViewPlayer(m_Info);
	}
						
	public int
	AttachCameraSession(NpID cameraSessionID, NpDefine.NpStreamProfile unique_profile, NpDefine.NpPixelFormat pixel_format, NpScale image_scale, StreamingHandle streamingHandle)
	{	
		int chIndex = m_chIndexMax.incrementAndGet();
		
		NpSession session = new NpSession(cameraSessionID, chIndex, streamingHandle);
		// The session is listed before the native call, so ID lookups can find it while the attach
		// runs. On any result other than RESULT_OK it is removed again.
		synchronized(m_SessionsLock)
		{
			m_Sessions.add(session);
		}

		int ret = m_Protocol.LiveViewAttachSessionExt(m_Info.GetHandleValue(), 
													  cameraSessionID,
													  session, 
													  unique_profile,
													  pixel_format, 
													  image_scale);
		
		if (ret != NpDefine.RESULT_OK) 
		{
			synchronized(m_SessionsLock)
			{
				m_Sessions.remove(session);
			}
		}
		
		return ret;
	}
	
	public int
	AttachCameraSession(NpIDExt cameraSessionEx, NpDefine.NpStreamProfile unique_profile, NpDefine.NpPixelFormat pixel_format, NpScale image_scale, StreamingHandle streamingHandle)
	{
		// Same steps as the NpID overload, but using m_SessionExt and the extended native attach.
		// It shares the channel counter.
		int chIndex = m_chIndexMax.incrementAndGet();
		
		NpSessionExt sessionEx = new NpSessionExt(cameraSessionEx, chIndex, streamingHandle);
		synchronized(m_SessionsLock)
		{
			m_SessionExt.add(sessionEx);
		}
		
		int ret = m_Protocol.LiveViewAttachSessionExtExt(m_Info.GetHandleValue(),
														 cameraSessionEx,
														 sessionEx,
														 unique_profile,
														 pixel_format,
														 image_scale);
		
		if (ret != NpDefine.RESULT_OK) 
		{
			synchronized(m_SessionsLock)
			{
				m_SessionExt.remove(sessionEx);
			}
		}
		
		return ret;
	}	

	/**
	 * Finds the first session with this ID under the lock, calls native detach outside it, then
	 * removes the session whatever the native result. An unknown ID returns RESULT_OK without any
	 * native call.
	 */
	public int
	DetachCameraSession(NpID cameraSessionID)
	{
		int ret = NpDefine.RESULT_OK;
		
		NpSession oSession = null;
		synchronized(m_SessionsLock)
		{
			Iterator<NpSession> uIter = m_Sessions.iterator();
			while (uIter.hasNext()) 
			{
				NpSession oSession_Tmp = uIter.next();
				if (oSession_Tmp.IsEqualID(cameraSessionID))
				{
					oSession = oSession_Tmp;
					break;
				}
			}
		}
		
		if (oSession != null)
		{
			// The lock is not held during the native call, so other threads can use the lists
			// meanwhile.
			ret = m_Protocol.LiveViewDetachSession(m_Info.GetHandleValue(), oSession.m_Handle);
			
			synchronized(m_SessionsLock)
			{
				m_Sessions.remove(oSession);
			}
		}
		
		return ret;
	}
	
	public int
	DetachCameraSession(NpIDExt cameraSessionEx)
	{
		int ret = NpDefine.RESULT_OK;
		
		NpSessionExt sessionEx = null;
		synchronized(m_SessionsLock)
		{
			Iterator<NpSessionExt> sessionIter = m_SessionExt.iterator();
			while(sessionIter.hasNext())
			{
				NpSessionExt tmpSessionEx = sessionIter.next();
				if(tmpSessionEx.IsEqualID(cameraSessionEx))
				{
					sessionEx = tmpSessionEx;
					break;
				}
			}
		}
		
		if(sessionEx != null)
		{
			ret = m_Protocol.LiveViewDetachSessionExtExt(m_Info.GetHandleValue(), sessionEx.m_Handle);
			
			synchronized(m_SessionsLock)
			{
				m_SessionExt.remove(sessionEx);
			}
		}
		
		return ret;
	}
	
	/**
	 * Calls native audio-on for every session matching the ID, not just the first. The return
	 * value is the last call's result, or RESULT_FAILED when nothing matches.
	 */
	public int
	SetAudioOn(NpID cameraSessionID)
	{
		int ret = NpDefine.RESULT_FAILED;
		
		synchronized(m_SessionsLock)
		{
			Iterator<NpSession> uIter = m_Sessions.iterator();
			while (uIter.hasNext()) 
			{
				NpSession oSession = uIter.next();
				if (oSession.IsEqualID(cameraSessionID))
				{
					ret = m_Protocol.LiveViewSetAudioOn(m_Info.GetHandleValue(), oSession.m_Handle);
				}
			}
		}
		
		return ret;
	}
	
	public int
	SetAudioOn(NpIDExt cameraSessionID)
	{
		int ret = NpDefine.RESULT_FAILED;
		
		synchronized(m_SessionsLock)
		{
			Iterator<NpSessionExt> uIter = m_SessionExt.iterator();
			while (uIter.hasNext()) 
			{
				NpSessionExt oSession = uIter.next();
				if (oSession.IsEqualID(cameraSessionID))
				{
					ret = m_Protocol.LiveViewSetAudioOn(m_Info.GetHandleValue(), oSession.m_Handle);
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Acts on the whole player, so no session lookup is needed.
	 */
	public int
	SetAudioOff()
	{
		return m_Protocol.LiveViewSetAudioOff(m_Info.GetHandleValue());
	}
	
	/**
	 * Returns 0 when no session matches; with several matches, the last one's bitrate wins.
	 */
	public double 
	GetCamreaSessionBitrate(NpID cameraSessionID) 
	{
		double ret = 0;
		synchronized(m_SessionsLock)
		{
			Iterator<NpSession> uIter = m_Sessions.iterator();
			while (uIter.hasNext()) 
			{
				NpSession oSession = uIter.next();
				if (oSession.IsEqualID(cameraSessionID)) 
				{
					ret = m_Protocol.LiveViewGetSessionBitrate(m_Info.GetHandleValue(), oSession.m_Handle);
				}
			}
		}
		
		return ret;
	}	
	
	/**
	 * Stops at the first matching session and returns RESULT_FAILED when none matches. scale_image
	 * is passed straight to the native call.
	 */
	public int 
	getScaleSnapShotImage(byte[] scale_image, NpID device_session_id, NpDefine.NpPixelFormat fmt, NpScale scale)
	{
		int ret = NpDefine.RESULT_FAILED;
		synchronized(m_SessionsLock)
		{
			Iterator<NpSession> uIter = m_Sessions.iterator();
			while (uIter.hasNext()) 
			{
				NpSession oSession = uIter.next();
				if (oSession.IsEqualID(device_session_id)) 
				{
					// A null format is sent as 0, the same code as YUV420P.
					int format = (fmt == null) ? 0 : fmt.GetCode(); 
					int scale_width = 0;
					int scale_height = 0;
					// A scale is sent only when both sides are nonzero. A null scale or 640x0 both
					// send 0x0.
					if(scale != null && scale.width != 0 && scale.height != 0)
					{
						scale_width = scale.width;
						scale_height = scale.height;
					}
					
					ret = m_Protocol.LiveViewGetScaleSnapShotImage(scale_image, m_Info.GetHandleValue(), oSession.m_Handle, format, scale_width, scale_height);
					break;
				}
			}
		}
		return ret;
	}
	
	/**
	 * NpIDExt version, searching m_SessionExt under the same rules.
	 */
	public int 
	getScaleSnapShotImage(byte[] scale_image, NpIDExt device_session_id, NpDefine.NpPixelFormat fmt, NpScale scale)
	{
		int ret = NpDefine.RESULT_FAILED;
		synchronized(m_SessionsLock)
		{
			Iterator<NpSessionExt> uIter = m_SessionExt.iterator();
			while (uIter.hasNext()) 
			{
				NpSessionExt oSession = uIter.next();
				if (oSession.IsEqualID(device_session_id)) 
				{
					int format = (fmt == null) ? 0 : fmt.GetCode(); 
					int scale_width = 0;
					int scale_height = 0;
					if(scale != null && scale.width != 0 && scale.height != 0)
					{
						scale_width = scale.width;
						scale_height = scale.height;
					}
					
					ret = m_Protocol.LiveViewGetScaleSnapShotImage(scale_image, m_Info.GetHandleValue(), oSession.m_Handle, format, scale_width, scale_height);
					break;
				}
			}
		}
		
		return ret;
	}

	/**
	 * No session lookup; the native result is returned as is.
	 */
	public int
	snapShot(String path)
	{
		return m_Protocol.LiveViewSaveSnapShotOriginalImage(m_Info.GetHandleValue(), path);
	}
}
