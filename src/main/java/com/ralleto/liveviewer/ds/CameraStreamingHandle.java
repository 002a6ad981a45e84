/*
 * Receives decoded video frames, audio and error codes from the SDK through the StreamingHandle
 * callbacks and passes them to registered listeners. Each BGR frame is packed into an ARGB int
 * buffer. In single-view mode that buffer is one static buffer shared by all handles; otherwise it
 * is a small per-camera buffer. The frame goes out in one PacketEvent that is reused for every
 * frame. Errors are mapped to status changes in playback mode, or to connect-fail notifications in
 * live mode. changeStatus keeps the connect flag in step with the status.
 */
package com.ralleto.liveviewer.ds;

import com.ralleto.liveviewer.AudioPlayer;
import com.ralleto.liveviewer.event.CameraListener;
import com.ralleto.liveviewer.event.CameraPacketListener;
import com.ralleto.liveviewer.event.PacketEvent;
import com.ralleto.sdk.NpDefine;
import com.ralleto.sdk.NpDevice;
import com.ralleto.sdk.NpID;
import com.ralleto.sdk.NpIDExt;
import com.ralleto.sdk.StreamingHandle;
import com.ralleto.util.Toolkit;

import java.util.Vector;

public class CameraStreamingHandle implements StreamingHandle
{
	/**
	 * Codes 1001 to 1007 are offsets from this base; for example, session lost is 1005.
	 */
	public final static int Np_ERROR_CODE_BASE = 1000;
	public final static int Np_ERROR_CONNECT_SUCCESS = Np_ERROR_CODE_BASE + 1;
	public final static int Np_ERROR_CONNECT_ERROR = Np_ERROR_CODE_BASE + 2;
	public final static int Np_ERROR_DISCONNECT_SUCCESS = Np_ERROR_CODE_BASE + 3;
	public final static int Np_ERROR_SESSION_NODATA = Np_ERROR_CODE_BASE + 4;
	public final static int Np_ERROR_SESSION_LOST = Np_ERROR_CODE_BASE + 5;
	public final static int Np_ERROR_EOF = Np_ERROR_CODE_BASE + 6;
	public final static int Np_ERROR_FATAL_ERROR = Np_ERROR_CODE_BASE + 7;

	public final static int MultiViewScaleWidth = 240;
	public final static int MultiViewScaleHeight = 180;

	public final static int CameraDisconnecting = 1;
	public final static int CameraDisconnected = 2;
	public final static int CameraConnected = 3;
	public final static int CameraConnecting = 4;
	public final static int CameraConnectFail = 5;
	public final static int CameraPlaybackNoData = 6;
	public final static int CameraSessionLost = 7;
	public final static int CameraFatalError = 8;
	public final static int CameraConnectTimeout = 9;
	
	public final static int StreamProfile_Min = 1;
	public final static int StreamProfile_Low = 2;
	public final static int StreamProfile_Normal = 3;
	public final static int StreamProfile_Original = 4;
	
	/**
	 * Each table has 256 entries, filled in the constructor as (i-128) times a fixed factor.
	 */
	private int[] bufRV = null;
	private int[] bufGV = null;
	private int[] bufGU = null;
	private int[] bufBU = null;
	
	private PacketEvent event = null;
	
	// Decode buffers: the shared one for single view, the small one per camera
	private static int[] shareDecodeBuf = null;
	/**
	 * 5,242,880 ints. Frames with more pixels than this are dropped in onImageArrival.
	 */
	final int bigBufSize = 1024*1024*5;
	/**
	 * 240 × 180 = 43,200 ints. A larger frame written here is cut off once the buffer is full.
	 */
	final int smallBufSize = MultiViewScaleWidth*MultiViewScaleHeight;
	private int[] decodeBuf = null;
	
	// Audio
	private AudioPlayer alPlayer = null;
	private boolean audioEnable = false;
	int audioTotalSize = 0;
	
	protected String name;
    private int cameraIndex;
    protected int cameraStatus;
    private boolean connect;
	
	private NpDefine.NpStreamProfile cameraStreamProfile;
	private NpDefine.NpStreamProfile preCameraStreamProfile;
	
	protected int cameraStatusText;
	protected String model;
	protected int cameraID;
	NpDevice cameraNpDevice;
	private NpID cameraNpID;
	private NpIDExt cameraNpIDExt;
	
	// Tick when fist photo arrival
	double firstImageTime = 0;
	// Frame counter
	double frameCount = 0;
	// Real-time frame rate 
	public double frameRate = 0;
	
	public Vector packetListener;
	public Vector cameraListener;
	
	/* (non-Javadoc)
	 * @see com.ralleto.sdk.StreamingHandle#onErrorArrival(int)
	 */
	@Override
	public void onErrorArrival(int error)
	{
		// Playback sessions turn errors into status changes; live sessions only report a lost
		// session to listeners. Any other code is ignored in both modes.
		if(Toolkit.isPlaybackLogin) {
			if(error==Np_ERROR_FATAL_ERROR) {
				changeStatus(CameraFatalError, error);
			}
			else if(error==Np_ERROR_SESSION_NODATA || error==Np_ERROR_CONNECT_ERROR) {
				changeStatus(CameraPlaybackNoData, error);
			}
		}
		else {
			// Live mode leaves cameraStatus untouched; listeners get CameraConnectFail with reason
			// CameraSessionLost.
			if(error==Np_ERROR_SESSION_LOST) {
				int size = cameraListener.size();
				
				for(int i=0; i<size; i++) {
					((CameraListener)cameraListener.elementAt(i)).CameraConnectFail(this, CameraSessionLost);
				}
			}
		}
	}
	
	
	/* (non-Javadoc)
	 * @see com.ralleto.sdk.StreamingHandle#onImageArrival(byte[], int, int, int)
	 */
	@Override
	public void onImageArrival(byte[] byteArrRGBImg, int i, int nViedoWidth, int nVideoHeight)
	{
		// A 2560 × 2048 frame (exactly 5,242,880 pixels) is still accepted; any frame with more
		// pixels returns before buffers are allocated.
		if(nVideoHeight*nViedoWidth>bigBufSize)	{
			return;
		}
		
		// The buffers are created lazily on the first frame. The shared one is static, so the
		// first handle to receive a frame allocates it for all handles.
		if(decodeBuf==null) {
			decodeBuf = new int[smallBufSize];
		}
		if(shareDecodeBuf==null) {
			shareDecodeBuf = new int[bigBufSize];
		}
		
		// A single event object is reused, so listeners must use its buffer before the next frame
		// overwrites it.
		if(event==null) {
			event = new PacketEvent(null, PacketEvent.MJPEG,null);
		}
		
		event.width = nViedoWidth;
		event.height = nVideoHeight;
		
		// In multi-view mode, a 640 × 480 frame fills only the first 43,200 ints, because
		// bgr24ToArgb stops at the end of the buffer.
		if(Toolkit.isSingleView) {
			bgr24ToArgb(byteArrRGBImg, nViedoWidth, nVideoHeight, shareDecodeBuf, false);
			event.decodeBuf = shareDecodeBuf;
		}
		else {
			bgr24ToArgb(byteArrRGBImg, nViedoWidth, nVideoHeight, decodeBuf, false);
			event.decodeBuf = decodeBuf;
		}
		
		int size = packetListener.size();
		// Checks the current size again on each pass, so a listener removed during dispatch does
		// not push elementAt past the end.
		for(int j=0; j<size; j++) {
			if(packetListener.size()>j)
				((CameraPacketListener)packetListener.elementAt(j)).PacketReceive(this, event);
		}
		
		if(Toolkit.isPlaybackLogin)
			Toolkit.playbackgetTheFirstImage = true;
	}
	
	
	/* (non-Javadoc)
	 * @see com.ralleto.sdk.StreamingHandle#onSoundArrival(byte[], int, int, int, int)
	 */
	@Override
	public void onSoundArrival(byte[] buffer, int size, int samPerSec, int nChannels, int nBitsPerSample)
	{
		// The player is built from the format of the packet that first arrives after audio is
		// enabled. It is released on the first packet after audio is disabled, so turning audio on
		// or off takes effect one packet late.
		if(alPlayer==null && audioEnable) {
			alPlayer = new AudioPlayer(samPerSec, nChannels, nBitsPerSample);
			alPlayer.init();
		}
		else if(!audioEnable && alPlayer!=null) {
			alPlayer.release();
			alPlayer = null;
		}
		
		if(alPlayer!=null) {
			
			alPlayer.playAudioTrack(buffer, 0, size);
		}
	}
	
	public CameraStreamingHandle(int index,String cameraName)
	{
		bufRV = new int[256];
		bufGU = new int[256];
		bufGV = new int[256];
		bufBU = new int[256];
		
		// Values are truncated toward zero. For i=0, bufRV gets (int)(-179.584) = -179; for i=128,
		// all four tables get 0.
		for(int i=0; i<256; i++) {
			bufRV[i] = (int)((i-128)*1.403);
			bufGU[i] = (int)((i-128)*(-0.344));
			bufGV[i] = (int)((i-128)*(-0.714));
			bufBU[i] = (int)((i-128)*1.773);
		}
		
		packetListener = new Vector(); 
		cameraListener = new Vector();
		name = cameraName;
		cameraIndex = index;
		// A new handle starts disconnected, with both the current and previous profile set to
		// MINIMUM.
		cameraStatus = CameraDisconnected;
		connect = false;
	    cameraStreamProfile = NpDefine.NpStreamProfile.MINIMUM;
	    preCameraStreamProfile = cameraStreamProfile;
	    cameraStatusText = CameraConnecting;
		cameraNpID = new NpID();
		cameraNpIDExt = new NpIDExt();
	}
	
	public final boolean addCameraListener(CameraListener listener) {
		// A null listener is refused only when the list already has entries; on an empty list it
		// is added and true is returned.
		if(listener==null && cameraListener.size()>0){
			return false;
		}
		else {
			cameraListener.addElement(listener);
			return true;
		}
	}
	
	public final boolean removeCameraListener(CameraListener listener) {
		return cameraListener.removeElement(listener);
	}
	
	public final boolean addPacketListener(CameraPacketListener listener) {
		if(listener==null && packetListener.size()>0){
			return false;
		}
		else {
			packetListener.addElement(listener);
			return true;
		}
	}
	
	public final boolean removePacketListener(CameraPacketListener listener) {
		return packetListener.removeElement(listener);
	}
	
	public final void clearPacketListener() {
		packetListener.removeAllElements();
	}
	
	public final void clearCameraListener() {
		cameraListener.removeAllElements();
	}
	
	public final NpDevice getCameraNpDevice(){
		return cameraNpDevice;
	}
	
	public final void setCameraName(String name){
		this.name = name;
	}
	
	public final void setCameraIndex(int index){
		cameraIndex = index;
	}
	
	public final int getCameraIndex(){
		return cameraIndex;
	}
	
	/**
	 * onImageArrival allocates only when this field is null, so a buffer set here is used as
	 * given. Its length caps how many pixels are written.
	 */
	public void setDecodeBuf(int decode[])
	{
		decodeBuf = decode;
	}
	
	/**
	 * Sends the shared buffer again, with whatever frame is in it and the width and height from
	 * the last frame, without new decoding.
	 */
	public void getPlaybackPauseImage()
	{
		if(shareDecodeBuf==null) {
			shareDecodeBuf = new int[bigBufSize];
		}
		if(event==null) {
			event = new PacketEvent(null, PacketEvent.MJPEG,null);
		}
		event.decodeBuf = shareDecodeBuf;
	
		int size = packetListener.size();
		for(int j=0; j<size; j++) {
			((CameraPacketListener)packetListener.elementAt(j)).PacketReceive(this, event);
		}
	}
	
	public void bgr24ToArgb(byte[] byteArrRGBImg, int width, int height, int buf[], boolean bFlip)
	{
		// Packs 3-byte pixels (blue, green, red) into opaque ARGB ints
        
        int index = 0;
        
        // Each step consumes 3 bytes and writes one int. The loop stops early when the next pixel
        // would pass the end of the input or when buf is full. The bFlip argument is not read.
        for(int i=0; i<(width*height*3); i+=3){
        	byte red = byteArrRGBImg[i + 2];
        	byte green = byteArrRGBImg[i + 1];
        	byte blue = byteArrRGBImg[i];
  
        	buf[index++] = ByteToInt(red, green, blue);
        	
        	if(i+3>=byteArrRGBImg.length) {
        		break;
        	}
        	if(index >= buf.length) {
        		break;
        	}
        }
	}
	
	/**
	 * Masking with 0xff stops a negative byte from sign-extending over the upper bits. With red
	 * 0x10, green 0x20, blue 0x30 the result is 0xFF102030.
	 */
	public int ByteToInt(byte red, byte green, byte blue)
	{
	    int color = 0xff ;
	    color = (color << 8) | (red & 0xff);
	    color = (color << 8) | (green & 0xff);
	    color = (color << 8) | (blue & 0xff);
	    return color;
	}
	
	public int getCameraStatus()
	{
		return cameraStatus;
	}

	public void setCameraStatus(int status)
	{
		cameraStatus = status;
	}
	
	public boolean getConnectStatus()
	{
		return connect;
	}
	
	public void setConnectStatus(boolean status)
	{
		connect = status;
	}
	
	public NpDefine.NpStreamProfile getCameraStreamProfile()
	{
		return cameraStreamProfile;
	}
	
	public void setCameraStreamProfile(NpDefine.NpStreamProfile status)
	{
		cameraStreamProfile = status;
	}
	
	public NpDefine.NpStreamProfile getPreCameraStreamProfile()
	{
		return preCameraStreamProfile;
	}
	
	public void setPreCameraStreamProfile(NpDefine.NpStreamProfile status)
	{
		preCameraStreamProfile = status;
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setCameraNpID(NpID npID){
		cameraNpID = npID;
	}
	
	public NpID getCameraNpID(){
		return cameraNpID;
	}
	
	public void setCameraNpIDExt(NpIDExt npIDExt){
		cameraNpIDExt = npIDExt;
	}
	
	public NpIDExt getCameraNpIDExt(){
		return cameraNpIDExt;
	}
	
	public PacketEvent getCameraPacketEvent() {
		return event;
	}
	
	public void setCameraAudioEnable(boolean enable) {
		audioEnable = enable;
	}
	
	public boolean getCameraAudioEnable() {
		return audioEnable;
	}
	
	/**
	 * Only Disconnected and ConnectFail clear connect, and only Connected sets it. Other statuses,
	 * such as FatalError or PlaybackNoData, leave it unchanged. The error argument is not stored.
	 */
	public void changeStatus(int status,int error)
	{
		cameraStatus = status;
		
		if(status==CameraDisconnected || status==CameraConnectFail) {
			connect = false;
		}
		else if(status==CameraConnected) {
			connect = true;
		}
	}
}
