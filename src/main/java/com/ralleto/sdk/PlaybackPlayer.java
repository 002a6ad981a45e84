/*
 * Wraps one native playback player reached through JniInterface. Its handle is kept in an
 * NpPlayerInfo, and attached cameras are kept in two session lists, one for NpID and one for
 * NpIDExt. initPlayer and destroyPlayer pass the NpPlayerInfo itself; other calls forward its
 * handle value, which starts at 0. Both lists share one lock and one channel counter, and session
 * calls find a session by device ID and then pass its m_Handle to native code.
 */
package com.ralleto.sdk;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;

public class PlaybackPlayer {
	private NpPlayerInfo m_Info;
	private JniInterface m_Protocol;
	private List<NpSession> m_Sessions;
	private List<NpSessionExt> m_SessionExt;
	/**
	 * Starts at -1, so the first incrementAndGet gives channel 0, then 1, 2 and so on. Both attach
	 * overloads share it, so indices stay distinct across the two lists. It is never decremented,
	 * so failed or detached attaches leave gaps.
	 */
	private AtomicInteger m_chIndexMax = new AtomicInteger(-1);
	/**
	 * One monitor guards both lists. Attach and detach call native code outside it, while
	 * SetAudioOn and the snapshot methods call native code while holding it.
	 */
	private Object m_SessionsLock;
	
	protected PlaybackPlayer(JniInterface protocol)
	{
		m_Protocol = protocol;
		m_Info = new NpPlayerInfo();
		m_Sessions = new ArrayList<NpSession>();
		m_SessionExt = new ArrayList<NpSessionExt>();
		m_SessionsLock = new Object();
	}
	
	protected int initPlayer(long serverHandle)
	{
		return m_Protocol.CreatePlaybackPlayer(serverHandle, m_Info);
	}
	
	protected int destroyPlayer()
	{
		return m_Protocol.DestroyPlaybackPlayer(m_Info);
	}
	
	public int attachCameraSession(NpID id, NpDefine.NpPixelFormat fmt, NpScale scale, StreamingHandle handle) {
		int chIndex = m_chIndexMax.incrementAndGet();
		NpSession session = new NpSession(id, chIndex, handle);
		// The session is listed before the native attach runs unlocked, so other threads can find
		// it during that call; it is removed below if the attach fails.
		synchronized (m_SessionsLock) {
			m_Sessions.add(session);
		}
		int ret = m_Protocol.PlaybackAttachSessionExt(m_Info.GetHandleValue(), id, session, fmt, scale);

		// Any non-zero result removes the session, but the channel index already taken is not
		// given back.
		if (ret != 0) {
			synchronized (m_SessionsLock) {
				m_Sessions.remove(session);
			}
		}
		
		return ret;
	}

	public int attachCameraSession(NpIDExt id, NpDefine.NpPixelFormat fmt, NpScale scale, StreamingHandle handle) {
		int chIndex = m_chIndexMax.incrementAndGet();
		NpSessionExt session = new NpSessionExt(id, chIndex, handle);
		synchronized (m_SessionsLock) {
			m_SessionExt.add(session);
		}
		int ret = m_Protocol.PlaybackAttachSessionExtExt(m_Info.GetHandleValue(), id, session, fmt, scale);

		if (ret != 0) {
			synchronized (m_SessionsLock) {
				m_SessionExt.remove(session);
			}
		}

		return ret;
	}

	public int detachCameraSession(NpID id) {
		int ret = 0;
		NpSession session = null;
		// Only the first session whose central and local IDs both match is used; if none matches,
		// nothing is called and 0 is returned.
		synchronized (m_SessionsLock) {
			Iterator<NpSession> iter = m_Sessions.iterator();
			while(iter.hasNext()) {
				NpSession item = iter.next();
				if (item.IsEqualID(id)) {
					session = item;
					break;
				}
			}
		}
		
		if (session != null) {
			ret = m_Protocol.PlaybackDetachSession(m_Info.GetHandleValue(), session.m_Handle);
			// The session is removed whatever the native detach returned; ret only reports that
			// result.
			synchronized (m_SessionsLock) {
				m_Sessions.remove(session);
			}
		}
		
		return ret;
	}

	public int detachCameraSession(NpIDExt id) {
		int ret = 0;
		NpSessionExt session = null;

		// Mirrors the NpID overload: it takes the first match only, returns 0 when none is found,
		// and removes the session regardless of the native result.
		synchronized (m_SessionsLock) {
			Iterator<NpSessionExt> iter = m_SessionExt.iterator();
			while(iter.hasNext()) {
				NpSessionExt item = iter.next();
				if (item.IsEqualID(id)) {
					session = item;
					break;
				}
			}
		}
		
		if (session != null) {
			ret = m_Protocol.PlaybackDetachSessionExtExt(m_Info.GetHandleValue(), session.m_Handle);
			synchronized (m_SessionsLock) {
				m_SessionExt.remove(session);
			}
		}
		
		return ret;
	}
	
	/**
	 * Calls native code for every session matching the ID, not only the first, so ret holds the
	 * last call's result; with no match it returns RESULT_FAILED.
	 */
	public int SetAudioOn(NpIDExt id) {
		int ret = NpDefine.RESULT_FAILED;
		
		synchronized(m_SessionsLock) {
			Iterator<NpSessionExt> iter = m_SessionExt.iterator();
			while(iter.hasNext()) {
				NpSessionExt session = iter.next();
				if (session.IsEqualID(id)) {
					ret = m_Protocol.PlaybackSetAudioOn(m_Info.GetHandleValue(), session.m_Handle);
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Takes no session and acts on the player handle alone.
	 */
	public int SetAudioOff() {
		return m_Protocol.PlaybackSetAudioOff(m_Info.GetHandleValue());
	}
	
	public int openRecord(NpDateTime start, NpDateTime end) {
		return m_Protocol.PlaybackOpenRecord(m_Info.GetHandleValue(), start, end);
	}
	
	public int openSequencedRecord(NpDateTime start, NpDateTime end, NpSequencedRecord[] record) {
		return m_Protocol.PlaybackOpenSequencedRecord(m_Info.GetHandleValue(), start, end, record);
	}
	
	public int seek(NpDateTime time) {
		return m_Protocol.PlaybackSeek(m_Info.GetHandleValue(), time);
	}
	
	public int play() {
		return m_Protocol.PlaybackPlay(m_Info.GetHandleValue());
	}
		
	public int pause() {
		return m_Protocol.PlaybackPause(m_Info.GetHandleValue());
	}
	
	public int stepForward() {
		return m_Protocol.PlaybackStepForward(m_Info.GetHandleValue());
	}
	
	public int stepBackward() {
		return m_Protocol.PlaybackStepBackward(m_Info.GetHandleValue());
	}
	
	public int next() {
		return m_Protocol.PlaybackNext(m_Info.GetHandleValue());
	}

	public int previous() {
		return m_Protocol.PlaybackPrevious(m_Info.GetHandleValue());
	}
	
	public int setSpeed(Float speed) {
		return m_Protocol.PlaybackSetSpeed(m_Info.GetHandleValue(), speed);
	}
	
	/**
	 * The speed comes back through the AtomicReference; the int is the native status.
	 */
	public int getSpeed(AtomicReference<Float> speed) {
		return m_Protocol.PlaybackGetSpeed(m_Info.GetHandleValue(), speed);
	}
	
	public int getTime(NpDateTime time) {
		return m_Protocol.PlaybackGetTime(m_Info.GetHandleValue(), time);
	}

	public int getState(NpPlayerState state) {
		return m_Protocol.PlaybackGetPlayerState(m_Info.GetHandleValue(), state);
	}
	
	/**
	 * Passes the whole NpPlayerInfo, where export callback values are kept, rather than only its
	 * handle.
	 */
	public int exportVideo(NpExportContent content, String fileName, int format, int profile, NpExportEventHandle eventHandle, NpExportOSDHandle osdHandle) {
		return m_Protocol.PlaybackExportVideo(m_Info, content, fileName, format, profile, eventHandle, osdHandle);
	}
	
	public int stopExportVideo() {
		return m_Protocol.PlaybackStopExport(m_Info.GetHandleValue());
	}

	public int getExportFormatList(Vector<NpExportFormat> vector) {
    	return m_Protocol.PlaybackGetExportFormatList(m_Info.GetHandleValue(), vector);
    }
	
    /**
     * Uses the first session matching the ID and returns RESULT_FAILED if none matches; the native
     * call runs while the lock is held.
     */
    public int getScaleSnapShotImage(byte[] scale_image, NpID device_session_id, NpDefine.NpPixelFormat fmt, NpScale scale) {
    	int ret = NpDefine.RESULT_FAILED;
    	
    	synchronized(m_SessionsLock) {
			Iterator<NpSession> iter = m_Sessions.iterator();
			while(iter.hasNext()) {
				NpSession session = iter.next();
				if (!session.IsEqualID(device_session_id))
					continue;
				
				// A null format becomes 0, and a scale is sent only when both sides are non-zero,
				// so a 640x0 or null scale sends 0x0.
				int format = fmt == null ? 0 : fmt.GetCode();
				int scale_width = 0;
				int scale_height = 0;
				if (scale != null && scale.width != 0 && scale.height != 0) {
					scale_width = scale.width;
					scale_height = scale.height;
				}
				ret = m_Protocol.PlaybackGetScaleSnapShotImage(scale_image, m_Info.GetHandleValue(), session.m_Handle, format, scale_width, scale_height);
				break;
			}
    	}

    	return ret;
    }

	/**
	 * Same lookup and argument defaults as the NpID overload, applied to m_SessionExt.
	 */
	public int getScaleSnapShotImage(byte[] scale_image, NpIDExt device_session_id, NpDefine.NpPixelFormat fmt, NpScale scale) {
		int ret = NpDefine.RESULT_FAILED;

		synchronized(m_SessionsLock) {
			Iterator<NpSessionExt> iter = m_SessionExt.iterator();
			while(iter.hasNext()) {
				NpSessionExt session = iter.next();
				if (!session.IsEqualID(device_session_id))
					continue;

				int format = fmt == null ? 0 : fmt.GetCode();
				int scale_width = 0;
				int scale_height = 0;
				if (scale != null && scale.width != 0 && scale.height != 0) {
					scale_width = scale.width;
					scale_height = scale.height;
				}
				ret = m_Protocol.PlaybackGetScaleSnapShotImage(scale_image, m_Info.GetHandleValue(), session.m_Handle, format, scale_width, scale_height);
				break;
			}
		}

		return ret;
	}

    /**
     * Saves from the player handle alone, without the session lookup the scale snapshot methods
     * do.
     */
    public int snapShot (String filename)
    {
    	return m_Protocol.PlaybackSaveSnapShotOriginalImage(m_Info.GetHandleValue(), filename);
    }
}
