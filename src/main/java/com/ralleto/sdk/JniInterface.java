/*
 * Bridges Java callers to a native client library for cameras, PTZ heads, digital I/O, talk audio,
 * live view, playback, export and backup, all through JNI. The static initialiser loads the native
 * libraries for the running operating system, and the constructor initialises the native side
 * before any wrapper is used. Each wrapper forwards to a private native method and returns its
 * status code, and the code treats 0 as success. Scalar results come back through private slot
 * fields that the wrapper resets before the native call and copies out on success. List results
 * are built by native code calling back into the Insert and Update methods, which append to a
 * collection the wrapper installed just before that call. Those slots are shared instance fields,
 * and only the event subscription and export methods take a lock around them.
 */
package com.ralleto.sdk;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;

/**
 *	JNI Wrapper for NPSDK
 *
 */

public class JniInterface
{
	/**
	 * Direction codes for the pane, tilt, zoom and focus arguments of ControlPTZ and
	 * ControlPTZStop. On every axis 0 means no movement and 1 and 2 pick the two opposite
	 * directions, so a pan-left with zoom-in is pane 1, tilt 0, zoom 1, focus 0.
	 */
	public static final int PTZ_FocusFar = 2;
	public static final int PTZ_FocusNear = 1;
	public static final int PTZ_NoFocus = 0;
	public static final int PTZ_NoPane = 0;
	public static final int PTZ_NoTilt = 0;
	public static final int PTZ_NoZoom = 0;
	public static final int PTZ_PaneLeft = 1;
	public static final int PTZ_PaneRight = 2;
	public static final int PTZ_TiltDown = 2;
	public static final int PTZ_TiltUp = 1;
	public static final int PTZ_ZoomIn = 1;
	public static final int PTZ_ZoomOut = 2;

	static {
		// The catch below takes only Exception, so an UnsatisfiedLinkError from a missing library
		// is an Error that escapes this block and fails initialisation of the class; every later
		// use of the class then fails as well.
		try {
			// os.name is matched by prefix after lower-casing, so any name starting with "windows"
			// or "mac" takes those branches and everything else falls to the last branch.
			String os_name = System.getProperty("os.name").toLowerCase();
			// Windows names carry version suffixes and go through loadLibraryInternal, so a JNLP
			// applet launcher gets the first chance to load each one; the order is fixed, ending
			// with the JNI bridge library itself.
			if (os_name.startsWith("windows")) {
				loadLibraryInternal("avutil-50");
				loadLibraryInternal("avcodec-52");
				loadLibraryInternal("avformat-52");
				loadLibraryInternal("swscale-0");
				loadLibraryInternal("avfilter-1");
				loadLibraryInternal("avdevice-52");
				loadLibraryInternal("libapr-1");
				loadLibraryInternal("libaprutil-1");
				loadLibraryInternal("NuRawPlayer");
				loadLibraryInternal("RecordLibrary");
				loadLibraryInternal("sysutils");
				loadLibraryInternal("nucodec");
				loadLibraryInternal("nuclientengine");
				loadLibraryInternal("TalkAudioCodec");
				loadLibraryInternal("NpClient");
				loadLibraryInternal("NpSDKJni");				
			} else if (os_name.startsWith("mac")) {
				// The macOS list differs from the Windows one, adding faad and faac, using dotted
				// version suffixes and leaving out the player and talk codec libraries.
				loadLibraryInternal("avutil");
				loadLibraryInternal("avcodec");
				loadLibraryInternal("avformat.52");
				loadLibraryInternal("swscale");
				loadLibraryInternal("avfilter.1");
				loadLibraryInternal("avdevice.52");
				loadLibraryInternal("apr-1.0");
				loadLibraryInternal("aprutil-1.0");
				loadLibraryInternal("faad.2");
				loadLibraryInternal("faac.0");
				loadLibraryInternal("RecordLibrary.1.27.2.0");
				loadLibraryInternal("sysutils");
				loadLibraryInternal("nucodec");
				loadLibraryInternal("nuclientengine");
				loadLibraryInternal("NpClient");
				loadLibraryInternal("NpSDKJni");
			} else {
				// other platforms
				System.loadLibrary("gnustl_shared");
				// Outside Windows and macOS the libraries load straight through
				// System.loadLibrary, so the JNLP launcher check in loadLibraryInternal is never
				// made on this path.
				System.loadLibrary("avutil");
				System.loadLibrary("apr-1");
				System.loadLibrary("aprutil-1");
				System.loadLibrary("avcodec");
				System.loadLibrary("avformat");
				System.loadLibrary("swresample");
				System.loadLibrary("swscale");
				System.loadLibrary("avfilter");
				System.loadLibrary("avdevice");
				System.loadLibrary("expat");
				System.loadLibrary("faad");
				System.loadLibrary("sysutils");
				System.loadLibrary("nucodec");
				System.loadLibrary("nuclientengine");
				System.loadLibrary("QtCore");
				System.loadLibrary("NuAgent");
				System.loadLibrary("NpClient");
				System.loadLibrary("NpSDKJni");
			}
		}
		catch (Exception ex) {
			// A checked failure during loading is only printed; the class still finishes
			// initialising and the first native call would then fail.
			ex.printStackTrace();
		}
	}

	/**
	 * Every instance initialises the native SDK on construction; the status returned by
	 * InitialSDKJNI is dropped, so a failed initialisation surfaces only when a later native call
	 * returns an error.
	 */
	protected JniInterface() {
		this.InitialSDKJNI();
	}
	
	/**
	 * Runs the native uninitialise when the garbage collector finalizes this object, so the native
	 * side lives as long as the Java instance.
	 */
	@Override
	protected void finalize() {
		this.UninitialSDKJNI();
	}
	
	/**
	 * Writes the native handle into payload only when the status is 0; on failure payload keeps
	 * whatever value it held before.
	 */
	protected int CreateHandle(NpHandle payload, int type, String user, String password, String server, long port)
	{		
		// Clearing the slot before the native call keeps a handle from an earlier CreateHandle or
		// CreateLiteHandle from being reported when this call fails to set one.
		_handle = 0;
		int ret = CreateHandleJNI(type, user, password, server, port);
		if (ret == 0)
			payload.setValue(_handle);

		return ret;
	}
	
	/**
	 * Same protocol as CreateHandle, but through CreateLiteHandleJNI; handles from it are the ones
	 * the LiteHandleUpdate methods below take.
	 */
	protected int CreateLiteHandle(NpHandle payload, int type, String user, String password, String server, long port)
	{		
		_handle = 0;
		int ret = CreateLiteHandleJNI(type, user, password, server, port);
		if (ret == 0)
			payload.setValue(_handle);

		return ret;
	}
	
	/**
	 * The handle to destroy is read from payload, and payload is zeroed only on success so a
	 * failed destroy leaves the caller still holding the live handle.
	 */
	protected int DestroyHandle(NpHandle payload)
	{		
		_handle = 0;
		int ret = DestroyHandleJNI(payload.getValue());
		if (ret == 0)
			payload.setValue(0);

		return ret;
	}
	
	/**
	 * Native code fills the caller's group through InsertGroupJNICallback and the camera and IO
	 * box callbacks, so results land in device in place and nothing is copied back after the call.
	 */
	protected int GetDeviceList(long handle, NpDeviceGroup device)
	{
		// clear group and device info
		_group = device;
		// A fresh pending device is needed because sub-device callbacks attach to _device before a
		// camera or IO box callback commits it; leftovers from an earlier listing would otherwise
		// leak into the first device.
		_device = new NpDevice();
		
		return GetDeviceListJNI(handle);		
	}
	/**
	 * Ext variant of GetDeviceList with the same callback protocol, but working on _group_ext and
	 * _device_ext with the long-valued NpIDExt identifiers.
	 */
	protected int GetDeviceListExt(long handle, NpDeviceGroupExt device)
	{		
		// clear group and device info
		_group_ext = device;
		_device_ext = new NpDeviceExt();

		return GetDeviceListExtJNI(handle);		
	}
	
	/**
	 * Same filling protocol as GetDeviceListExt, limited to the server given by its NpIDExt;
	 * results arrive in the caller's group through the Ext callbacks.
	 */
	protected int GetDeviceListFromServer(long handle, NpIDExt server, NpDeviceGroupExt device)
	{		
		// clear group and device info
		_group_ext = device;
		_device_ext = new NpDeviceExt();

		return GetDeviceListFromServerJNI(handle, server);		
	}
	
	protected int GetServerInfo(long handle, NpServerInfo server)
	{		
		return GetServerInfoJNI(handle ,server);		
	}
	
	/**
	 * Despite the shorter name, this asks the native side for the recording server list and lets
	 * it fill list directly.
	 */
	protected int GetServerList(long handle, NpServerList list)
	{	
		return GetRecordingServerListJNI(handle, list);		
	}
	
	/**
	 * Identification is emptied and refilled only on success; if the native call succeeds without
	 * setting _serverID, StringBuilder.append of a null String writes the text "null".
	 */
	protected int GetServerIdentification(long handle, StringBuilder Identification)
	{
		int ret =   GetServerIdentificationJNI(handle);
		
		if (ret ==  0) {
			Identification.setLength(0);
			Identification.append(this._serverID);
		}
		
		return ret;		
	}
	
	protected int GetMetadataSourceList(long handle, List<NpMetadataSource> metadataSourceList)
	{
		// clear metadata source and channel list info
		_metadataSourceList = metadataSourceList;
		_metadataChannelList =  new ArrayList<NpMetadataChannel>();
		
		return GetMetadataSourceListJNI(handle);		
	}
	
	/**
	 * Only one plain event handler can be registered per instance; a second call while one is
	 * active returns 0 without subscribing and leaves session unchanged.
	 */
	protected int EventSubscribe(long handle, NpEventSession session, EventHandle eventHandler)
	{
	    synchronized(m_EventHandlerCS)
	    {
	    	int ret = 0;
	    	if (m_EventHandler == null) {
	    		_eventSession = 0;
		    	// The handler is installed before the native call so it is already in place while
		    	// EventSubscribeJNI runs, and it is removed again if that call fails, so a failed
		    	// subscribe leaves the slot free for a retry.
		    	m_EventHandler = eventHandler;
		    	
		    	ret = EventSubscribeJNI(handle);		    	
		    	// The session handle comes back through _eventSession, which was zeroed above;
		    	// EventSubscribe and EventSubscribeExt share that slot, which is one reason both
		    	// run under the same lock.
		    	if (ret == 0)
		    		session.m_handleValue = _eventSession;
		    	else
		    		m_EventHandler = null;
	    	}
	    	
	    	return ret;
	    }
	}
	
	/**
	 * Keeps its own handler slot, m_EventHandlerExt, so a plain and an Ext subscription can be
	 * active together; both serialise on m_EventHandlerCS.
	 */
	protected int EventSubscribeExt(long handle, NpEventSession session, EventHandleExt eventHandler)
	{
	    synchronized(m_EventHandlerCS)
	    {
	    	int ret = 0;
	    	if (m_EventHandlerExt == null) {
	    		_eventSession = 0;
		    	m_EventHandlerExt = eventHandler;
		    	
		    	ret = EventSubscribeExtJNI(handle);
		    	if (ret == 0)
		    		session.m_handleValue = _eventSession;		    		
		    	else
		    		m_EventHandlerExt = null;
		    	
	    	}
	    	
	    	return ret;
	    }
	}
		
	/**
	 * Returns 0 without a native call when no plain handler is registered; otherwise the handler
	 * is cleared whatever the native call returns, so a failed unsubscribe still frees the slot.
	 */
	protected int EventUnsubscribe(long EvtHandle)
	{
	    synchronized(m_EventHandlerCS)
	    {
	    	int ret = 0;
	    	if (m_EventHandler != null) {
	    		ret = EventUnsubscribeJNI(EvtHandle);
	    		m_EventHandler = null;
	    	}
	    	
	    	return ret;
	    }
	}
	
	/**
	 * Mirror of EventUnsubscribe for the Ext handler; EvtHandle is the value EventSubscribeExt
	 * stored in the caller's NpEventSession.
	 */
	protected int EventUnsubscribeExt(long EvtHandle)
	{
	    synchronized(m_EventHandlerCS)
	    {
	    	int ret = 0;
	    	if (m_EventHandlerExt != null) {
	    		ret = EventUnsubscribeExtJNI(EvtHandle);
	    		m_EventHandlerExt = null;
	    	}
	    	
	    	return ret;
	    }
	}
	
	/**
	 * Unlike the event methods this takes no lock; it subscribes only when no metadata handler is
	 * registered and otherwise returns 0.
	 */
	protected int MetadataSubscribe(long handle, MetadataHandle metadataHandler)
	{  	
    	int ret = 0;
    	if (m_MetadataHandler == null) {
	    	m_MetadataHandler = metadataHandler;
	    	_stSession = 0;
	    	
	    	ret = MetadataSubscribeJNI(handle);
	    	// The session number arrives in _stSession, the same slot the live view and playback
	    	// attach calls use, so it is copied at once into _metadataSession; the copy is made
	    	// even when ret is non-zero.
	    	_metadataSession = _stSession;
	    	if (ret != 0)
	    		m_MetadataHandler = null;
    	}
    	
    	return ret;	    
	}
	
	/**
	 * Unsubscribes with the session MetadataSubscribe kept from _stSession, which the live view
	 * and playback attach calls overwrite later.
	 */
	protected int MetadataUnsubscribe()
	{    
    	int ret = 0;
    	if (m_MetadataHandler != null) {
    		ret = MetadataUnsubscribeJNI(_metadataSession);
    		// The handler is dropped whatever the native result, so a later MetadataSubscribe can
    		// run again.
    		m_MetadataHandler = null;
    	}
    	
    	return ret;
	}
	
	/**
	 * Called from native code during GetDeviceList to set the name and description of the group
	 * the caller passed in.
	 */
	private void InsertGroupJNICallback(String name, String description)
	{
		_group.name = name;
		_group.description = description;
	}
	
	private void InsertGroupExtJNICallback(String name, String description)
	{
		_group_ext.name = name;
		_group_ext.description = description;
	}
	
	/**
	 * Completes the pending device with its id and text, appends it to the group's camera list,
	 * then starts a new pending device. Sensor, PTZ, DI, DO and audio callbacks that arrived since
	 * the last commit end up inside this camera.
	 */
	private void InsertCameraJNICallback(int central, int local, String name, String description)
	{
		_device.id.centralID = central;
		_device.id.localID = local;
		_device.name = name;
		_device.description = description;
		
		// add to camera list
		_group.camera.add(_device);
		// Replacing rather than reusing the object matters because the group list keeps a
		// reference to the one just added; mutating it would rewrite that entry.
		_device = new NpDevice();
	}
	
	/**
	 * Ext counterpart: the id is built as a new NpIDExt from the two long values instead of
	 * writing into an existing id object.
	 */
	private void InsertCameraExtJNICallback(long central, long local, String name, String description)
	{
		_device_ext.id = new NpIDExt(central, local);
		_device_ext.name = name;
		_device_ext.description = description;
		
		// add to camera list
		_group_ext.camera.add(_device_ext);
		_device_ext = new NpDeviceExt();
	}
	
	/**
	 * Same commit step as InsertCameraJNICallback but into the IO box list; a camera and an IO box
	 * never share a pending device because each commit replaces _device.
	 */
	private void InsertIOBoxJNICallback(int central, int local, String name, String description)
	{
		_device.id.centralID = central;
		_device.id.localID = local;
		_device.name = name;
		_device.description = description;
		
		// add to IO box list
		_group.IOBox.add(_device);
		_device = new NpDevice();
	}
	
	private void InsertIOBoxExtJNICallback(long central, long local, String name, String description)
	{
		_device_ext.id = new NpIDExt(central, local);
		_device_ext.name = name;
		_device_ext.description = description;
		
		// add to IO box list
		_group_ext.IOBox.add(_device_ext);
		_device_ext = new NpDeviceExt();
	}
	
	/**
	 * Adds a sensor to the device still pending, not to the last committed one, so native code
	 * must report a device's sensors before the camera or IO box callback for that device.
	 */
	private void InsertSensorJNICallback(int central, int local, String name, String description)
	{
		NpSubDevice sensor = new NpSubDevice();
	    sensor.id.centralID = central;
	    sensor.id.localID = local;
	    sensor.name = name;
	    sensor.description = description;
	
	    // If no device is pending yet, the sensor attaches to the fresh NpDevice created by
	    // GetDeviceList and is kept by whichever device is committed next.
	    _device.sensorList.add(sensor);
	}
	
	/**
	 * Ext form of InsertSensorJNICallback with the same ordering rule against _device_ext.
	 */
	private void InsertSensorExtJNICallback(long central, long local, String name, String description)
	{
		NpSubDeviceExt sensor = new NpSubDeviceExt();
	    sensor.id = new NpIDExt(central, local);
	    sensor.name = name;
	    sensor.description = description;
		
		_device_ext.sensorList.add(sensor);		
	}
	
	/**
	 * Adds a PTZ entry to the pending device; the ordering rule of InsertSensorJNICallback applies
	 * here too.
	 */
	private void InsertPTZJNICallback(int central, int local, String name, String description)
	{
		NpSubDevice ptz = new NpSubDevice();
	    ptz.id.centralID = central;
	    ptz.id.localID = local;
	    ptz.name = name;
	    ptz.description = description;
	
	    _device.ptzList.add(ptz);
	}
	
	private void InsertPTZExtJNICallback(long central, long local, String name, String description)
	{
		NpSubDeviceExt ptz = new NpSubDeviceExt();
	    ptz.id = new NpIDExt(central, local);
	    ptz.name = name;
	    ptz.description = description;
	    
		_device_ext.ptzList.add(ptz);		
	}
	
	/**
	 * Adds a digital input to the pending device; it belongs to whichever camera or IO box
	 * callback commits next.
	 */
	private void InsertDIJNICallback(int central, int local, String name, String description)
	{
		NpSubDevice digitalInput = new NpSubDevice();
	    digitalInput.id.centralID = central;
	    digitalInput.id.localID = local;
	    digitalInput.name = name;
	    digitalInput.description = description;
	
	    _device.digitalInputs.add(digitalInput);
	}
	
	private void InsertDIExtJNICallback(long central, long local, String name, String description)
	{
		NpSubDeviceExt digitalInput = new NpSubDeviceExt();
	    digitalInput.id = new NpIDExt(central, local);
	    digitalInput.name = name;
	    digitalInput.description = description;
	    
		_device_ext.digitalInputs.add(digitalInput);		
	}
	
	/**
	 * Adds a digital output to the pending device under the same ordering rule.
	 */
	private void InsertDOJNICallback(int central, int local, String name, String description)
	{
		NpSubDevice digitalOutput = new NpSubDevice();
	    digitalOutput.id.centralID = central;
	    digitalOutput.id.localID = local;
	    digitalOutput.name = name;
	    digitalOutput.description = description;
	
	    _device.digitalOutputs.add(digitalOutput);
	}
	
	private void InsertDOExtJNICallback(long central, long local, String name, String description)
	{
		NpSubDeviceExt digitalOutput = new NpSubDeviceExt();
	    digitalOutput.id = new NpIDExt(central, local);
	    digitalOutput.name = name;
	    digitalOutput.description = description;
	    
		_device_ext.digitalOutputs.add(digitalOutput);			
	}
	
	/**
	 * Only the non-Ext listing has an audio callback, so audio entries are collected on NpDevice
	 * and never on NpDeviceExt.
	 */
	private void InsertAudioJNICallback(int central, int local, String name, String description)
	{
		NpSubDevice audio = new NpSubDevice();
	    audio.id.centralID = central;
	    audio.id.localID = local;
	    audio.name = name;
	    audio.description = description;
	
	    _device.audioList.add(audio);
	}
	
	/**
	 * Called once per profile name during GetProfiles or GetProfilesExt; each call appends exactly
	 * one entry to _profile.
	 */
	private void InsertProfileJNICallback( String profile_name )
    {
        // ORIGINAL is the fallback, so a name matching none of the branches below still yields an
        // ORIGINAL entry instead of being skipped.
        NpDefine.NpStreamProfile profile = NpDefine.NpStreamProfile.ORIGINAL;
        if( profile_name.compareToIgnoreCase( "Normal" ) == 0 ) {
            profile = NpDefine.NpStreamProfile.NORMAL;
        } else if( profile_name.compareToIgnoreCase( "Original" ) == 0 ) {
            profile = NpDefine.NpStreamProfile.ORIGINAL;
        } else if( profile_name.compareToIgnoreCase( "Low" ) == 0 ) {
            profile = NpDefine.NpStreamProfile.LOW;
        }
        else if( profile_name.compareTo( "Minimal" ) == 0 )
        {
            profile = NpDefine.NpStreamProfile.MINIMUM;
        }

        _profile.add( profile );
    }
	
	/**
	 * Adds one preset into the scratch list that GetPTZPreset clears before its native call.
	 */
	private void InsertPTZPresetCallback(String name, int index)
	{
		_ptz_preset_list.addPreset(name, index);
	}
	
	/**
	 * Passes both halves to SetValue on the NpPTZCapability that GetPTZCapability installed, so
	 * the caller's object is updated directly.
	 */
	private void UpdatePTZCapabilityJNI( long value_high, long value_low)
	{
		_ptzCapability.SetValue( value_high, value_low);
	}
	
	/**
	 * Overwrites the scratch preset type that GetPTZPresetType reset to false, false, 0
	 * beforehand.
	 */
	private void InsertPTZPresetTypeCallback(boolean is_set_preset_by_index, boolean is_clear_all_preset, long max_preset_number)
	{
		_ptz_preset_type.set( is_set_preset_by_index, is_clear_all_preset, max_preset_number);
	}
		
	/**
	 * Appends a patrol group to the scratch patrol info cleared in GetPTZPatrolInfo.
	 */
	private void InsertPTZPatrolGroupCallback(int group_stay, int group_revisit, int next_index, String groupName)
	{
		_ptz_patrol_info.insertGroup(group_stay, group_revisit, next_index, groupName);
	}
	
	/**
	 * Adds a preset id to the patrol group at group_index; groups are expected to be inserted
	 * through InsertPTZPatrolGroupCallback before their presets arrive.
	 */
	private void InsertPTZPatrolPresetCallback(int group_index, int preset_id)
	{
		_ptz_patrol_info.insertPreset(group_index, preset_id);
	}
	
	/**
	 * Builds one NpSensorProfile per callback; the text fields are stored as they come, and only
	 * the profile number is mapped to the enum.
	 */
	private void InsertSensorProfileJNICallback(int profile, String frame_rate, String bit_rate,
			String resolution, String codec, String quality)
	{
		NpSensorProfile sensor_profile = new NpSensorProfile();
		
		NpDefine.NpStreamProfile stream_profile = NpDefine.NpStreamProfile.ORIGINAL;
		// Numeric mapping: 0 NORMAL, 1 ORIGINAL, 2 LOW, 3 MINIMUM, and any other value keeps
		// ORIGINAL, so profile 2 becomes LOW and profile 7 becomes ORIGINAL.
		if( profile == 0 )
			stream_profile = NpDefine.NpStreamProfile.NORMAL;
		else if( profile == 1 )
			stream_profile = NpDefine.NpStreamProfile.ORIGINAL;
		else if( profile == 2 )
			stream_profile = NpDefine.NpStreamProfile.LOW;
		else if( profile == 3 )
			stream_profile = NpDefine.NpStreamProfile.MINIMUM;
		
		sensor_profile.profile = stream_profile;
		sensor_profile.frameRate = frame_rate;
		sensor_profile.bitrate = bit_rate;
		sensor_profile.resolution = resolution;
		sensor_profile.codec = codec;
		sensor_profile.quality = quality;
		
		_sensorProfileList.add( sensor_profile );
	}
	
	/**
	 * Writes into the scratch id that GetTalkEnabledID copies out after a successful native call.
	 */
	private void InsertTalkEnabledIDJNICallback(int centralID, int localID)
	{
		_talkEnabledID.centralID = centralID;
		_talkEnabledID.localID = localID;		
	}
	
	/**
	 * Fills the scratch talk format that EnableTalk copies field by field into the caller's format
	 * object.
	 */
	private void InsertAudioFormatJNICallback(int channels, int bits_sample, int rate, int talk_rate)
	{
		_talkAudioFormat.m_channels = channels;
		_talkAudioFormat.m_bitsPerSample = bits_sample;
		_talkAudioFormat.m_sampleRate = rate;
		_talkAudioFormat.m_sampleRequest = talk_rate;
	}
	
	/**
	 * Writes into the NpDeviceCapability that GetDeviceCapability installed, which is the caller's
	 * own object.
	 */
	private void UpdateDeviceCapabilityJNI( long value_high, long value_low)
	{
		_deviceCapability.SetValue(value_high, value_low);
	}
	
	/**
	 * Sets patrol flags and group indexes on the scratch patrol info so GetPTZPatrolInfo can hand
	 * them on together with the groups.
	 */
	private void setPTZPatrolAttributeCallback(boolean is_patrol_start_enable,
			   boolean is_patrol_stop_enable,
			   boolean is_patrol_enable,
			   int active_group_index,
			   int event_trigger_group_index,
			   int max_patrol_group_amount)
	{
		_ptz_patrol_info.setAttribute(is_patrol_start_enable, is_patrol_stop_enable,
			is_patrol_enable, active_group_index, event_trigger_group_index,
			max_patrol_group_amount);
		
	}
	
	/**
	 * The new player handle comes back through _lvplayer, zeroed first, and reaches lvPlayer only
	 * when the status is 0.
	 */
	protected int CreateLiveViewPlayer(long handle, LVPlayerInfo lvPlayer)
	{		
		_lvplayer = 0;
		int ret = LiveViewCreatePlayerJNI(handle);
		
		if (ret == 0)
			lvPlayer.SetHandleValue(_lvplayer);

		return ret;
	}
	
	/**
	 * Zeroes the handle held in lvPlayer only after a successful destroy, so on failure the caller
	 * can still retry with it.
	 */
	protected int DestroyLiveViewPlayer(LVPlayerInfo lvPlayer)
	{		
		_lvplayer = 0;
		int ret = LiveViewDestroyPlayerJNI(lvPlayer.GetHandleValue());
		
		if (ret == 0)
			lvPlayer.SetHandleValue(0);

		return ret;
	}
	
	/**
	 * The session handle comes back through _stSession, also used by PlaybackAttachSession,
	 * PlaybackAttachSessionExt and MetadataSubscribe, so it is copied into session right after the
	 * call before any of those can overwrite it.
	 */
	protected int LiveViewAttachSession(long lvHandle, NpID id, NpSession session)
	{
	    // The session object is kept in _np_session for the native side; it stays referenced until
	    // the next attach replaces it.
	    _np_session = session;
	    _stSession = 0;
	
	    int ret = LiveViewAttachSessionJNI( lvHandle, id.centralID, id.localID, session.m_ChannelID );
	    if( ret == 0 ) {
	        session.m_Handle = _stSession;
	    }
	
	    return ret;
	}
	
	/**
	 * profile and pixel_format must be non-null because their codes are read unconditionally;
	 * scale may be null.
	 */
	protected int LiveViewAttachSessionExt(long lvHandle, NpID id, NpSession session, NpDefine.NpStreamProfile profile, NpDefine.NpPixelFormat pixel_format, NpScale scale)
	{
    	int scale_width = 0;
    	int scale_height = 0;
        // A null scale sends 0 for both width and height; otherwise its values are passed
        // unchanged.
        if (scale != null) {
        	scale_width = scale.width;
        	scale_height = scale.height;
        }
		
        _np_session = session;
        _stSession = 0;
        
        int ret = LiveViewAttachSessionExtJNI(lvHandle, id.centralID, id.localID, profile.GetCode(), pixel_format.GetCode(), scale_width, scale_height, session.m_ChannelID);
        if (ret == 0) {
        	session.m_Handle = _stSession;
        }

	    return ret;
	}
	
	/**
	 * Uses the separate _np_session_ext and _stSessionExtExt slots with long ids, so it never
	 * touches the session slot used by the other attach calls.
	 */
	protected int LiveViewAttachSessionExtExt(long lvHandle, NpIDExt id, NpSessionExt session,
												NpDefine.NpStreamProfile profile, NpDefine.NpPixelFormat pixel_format, NpScale scale)
	{
    	int scale_width = 0;
    	int scale_height = 0;
        if (scale != null) {
        	scale_width = scale.width;
        	scale_height = scale.height;
        }
		
        _np_session_ext = session;
        _stSessionExtExt = 0;
        
        int ret = LiveViewAttachSessionExtExtJNI(lvHandle, id.centralID, id.localID, profile.GetCode(), pixel_format.GetCode(), scale_width, scale_height, session.m_ChannelID);
        if (ret == 0) {
        	session.m_Handle = _stSessionExtExt;
        }

	    return ret;
	}
	
	/**
	 * Sessions attached with LiveViewAttachSession or LiveViewAttachSessionExt are detached here;
	 * ExtExt sessions have their own detach below.
	 */
	protected int LiveViewDetachSession(long lvHandle, long stSession)
	{   
		return LiveViewDetachSessionJNI(lvHandle, stSession);
	}
	
	protected int LiveViewDetachSessionExtExt(long lvHandle, long stSession)
	{    
		return LiveViewDetachSessionExtExtJNI(lvHandle, stSession);
	}
	
	protected int LiveViewSetAudioOn(long lvHandle, long stSession)
	{	
		return LiveViewSetAudioOnJNI(lvHandle, stSession);
	}
	
	protected int LiveViewSetAudioOff(long lvHandle)
	{
		return LiveViewSetAudioOffJNI(lvHandle);
	}
	
	/**
	 * Returns 0.0 when the native call fails, so a failed query cannot be told apart from a
	 * session measured at zero bitrate.
	 */
	protected double LiveViewGetSessionBitrate(long lvHandle, long stSession)
	{
		double ret = 0.0;
		// On success the bitrate is read from _sessionBitrate, which is not reset first, so it
		// holds whatever value the native side last wrote.
		if (LiveViewGetSessionBitrateJNI(lvHandle, stSession) == 0) {
			ret = this._sessionBitrate;
		}

	    return ret;
	}
	
	/**
	 * Pass-through; buffer is handed to native code as is, so the caller sizes it for the
	 * requested format, width and height.
	 */
	public int LiveViewGetScaleSnapShotImage(byte[] buffer,
            long lv_player,
            long stSession,
            int format,
            int width,
            int height)
    {
        return LiveViewGetScaleSnapShotImageJNI( buffer,
                lv_player,
                stSession,
                format,
                width,
                height );
    }

	/**
	 * Pass-through that saves the current live view frame at original size to file_fullpath.
	 */
	public int LiveViewSaveSnapShotOriginalImage(
                        long lv_player,
                        String file_fullpath)
    {
        return LiveViewSaveOriginalSnapShotImageJNI( lv_player,
                file_fullpath );
    }
	
	/**
	 * Lite handle refresh calls are plain pass-throughs that return only a status and fill no Java
	 * objects.
	 */
	public int LiteHandleUpdateDeviceInfo(long handle, NpIDExt server_id, NpIDExt[] device_id_list)
    {
		return LiteHandleUpdateDeviceInfoJNI(handle, server_id, device_id_list);
    }

	public int LiteHandleUpdateDeviceStatus(long handle, NpIDExt server_id, NpIDExt[] device_id_list)
    {
		return LiteHandleUpdateDeviceStatusJNI(handle, server_id, device_id_list);
    }
	
	/**
	 * Takes an NpID and passes its two int parts, unlike the device info updates above, which pass
	 * NpIDExt arrays.
	 */
	public int LiteHandleUpdateAudioInfo(long handle, NpID id)
    {
		return LiteHandleUpdateAudioInfoJNI(handle, id.centralID, id.localID);
    }	
	public int LiteHandleUpdateIODeviceInfo(long handle)
    {
		return LiteHandleUpdateIODeviceInfoJNI(handle);
    }
	public int LiteHandleUpdateProfileInfo(long handle)
    {
		return LiteHandleUpdateProfileInfoJNI(handle);
    }
	public int LiteHandleUpdateDevicePTZInfo(long handle, NpID id)
    {
		return LiteHandleUpdateDevicePTZInfoJNI(handle, id.centralID, id.localID);
    }

	
	/**
	 * Unpacks the int-valued NpID for the native call; the direction values are the PTZ_ constants
	 * defined at the top of the class.
	 */
	protected int ControlPTZ(long handle, NpID id, int pane, int tilt, int zoom, int focus)
	{
	    return ControlPTZJNI(handle, id.centralID, id.localID, pane, tilt, zoom, focus);
	}
	
	/**
	 * Public overload for NpIDExt, routed to ControlPTZExtJNI with long ids; Java chooses between
	 * the two overloads by the static type of the id argument.
	 */
	public int ControlPTZ(long handle, NpIDExt camera_id, int pan, int tilt, int zoom, int focus)
	{
		return ControlPTZExtJNI(handle, camera_id.centralID, camera_id.localID,
			pan, tilt, zoom, focus);
	}
	
	/**
	 * Stop takes the same direction arguments as the start call, so the native side is told which
	 * movement to end.
	 */
	protected int ControlPTZStop(long handle, NpID id, int pane, int tilt, int zoom, int focus)
	{
	    return ControlPTZStopJNI(handle, id.centralID, id.localID, pane, tilt, zoom, focus);
	}
	
	protected int ControlPTZStop(long handle, NpIDExt id, int pane, int tilt, int zoom, int focus)
	{
	    return ControlPTZExtStopJNI(handle, id.centralID, id.localID, pane, tilt, zoom, focus);
	}
	
	/**
	 * Home for an NpID passes two ints, while the NpIDExt overload below hands the whole id object
	 * to native code.
	 */
	protected int ControlPTZHome(long handle, NpID id)
	{
	    return ControlPTZHomeJNI(handle, id.centralID, id.localID);
	}
	
	protected int ControlPTZHome(long handle, NpIDExt id)
	{
	    return ControlPTZExtHomeJNI(handle, id);
	}
	
	/**
	 * enable is passed as an int to native code; this class gives it no fixed range.
	 */
	protected int ControlDigitalOutput(long handle, NpID id, int enable)
	{
	    return ControlDigitalOutputJNI(handle, id.centralID, id.localID, enable);
	}
	
	protected int ControlDigitalOutputExt(long handle, NpIDExt id, int enable)
	{
	    return ControlDigitalOutputExtJNI(handle, id.centralID, id.localID, enable);
	}

	/**
	 * Installs the caller's object as the target of UpdateDeviceCapabilityJNI, so capability
	 * values are written straight into deviceCapability and the status only says whether that
	 * happened; the field keeps pointing at it after the call.
	 */
	protected int GetDeviceCapability(long handle, NpID id, NpDeviceCapability deviceCapability)
	{
	    _deviceCapability = deviceCapability;
	    return GetDeviceCapabilityJNI(handle, id.centralID, id.localID);
	}
	
	/**
	 * Same in-place protocol as GetDeviceCapability: ptzCapability becomes the target of
	 * UpdatePTZCapabilityJNI.
	 */
	protected int GetPTZCapability(long handle, NpID id, NpPTZCapability ptzCapability)
	{
	    _ptzCapability = ptzCapability;
	    return GetPTZCapabilityJNI(handle, id.centralID, id.localID);
	}
	
	/**
	 * The status value arrives in _dio_status and reaches status only when the native call returns
	 * 0.
	 */
	protected int GetDIOStatus(long handle, NpID id, NpDIOStatus status)
	{
	    int ret = GetDIOStatusJNI(handle, id.centralID, id.localID);
	    if (ret == 0) {
	    	status.set( _dio_status );
	    }
	    
	    return ret;
	}
	
	protected int GetDIOStatus(long handle, NpIDExt id, NpDIOStatus status)
	{
	    int ret = GetDIOStatusExtJNI(handle, id.centralID, id.localID);
	    if (ret == 0) {
	    	status.set( _dio_status );
	    }
	    
	    return ret;
	}

	/**
	 * The privilege value arrives in _do_privilege and is boxed into value only on success; on
	 * failure value keeps its previous content.
	 */
	protected int GetDOPrivilege(long handle, NpID id, AtomicReference<Long> value)
	{
	    int ret = GetDOPrivilegeJNI(handle, id.centralID, id.localID);
	    if (ret == 0) {
	    	value.set(_do_privilege);
	    }
	    
	    return ret;
	}
	
	protected int GetDOPrivilege(long handle, NpIDExt id, AtomicReference<Long> value)
	{
	    int ret = GetDOPrivilegeExtJNI(handle, id.centralID, id.localID);
	    if (ret == 0) {
	    	value.set(_do_privilege);
	    }
	    
	    return ret;
	}
	
	/**
	 * Registration state arrives in _push_status and is copied into status only on success;
	 * Register and UnReg below are plain pass-throughs.
	 */
	protected int CheckPushNotificationReg(long handle, String deviceID, String os,
                                      String token, NpPNStatus status)
	{
		int ret = CheckPushNotificationRegJNI(handle, deviceID, os, token);
		if (ret == 0) {
			status.set(_push_status);
		}
		
		return ret;
	}

	protected int RegisterPushNotification(long handle, String deviceID, String os,
                                      String token)
	{
		return RegisterPushNotificationJNI(handle, deviceID, os, token);
	}

	protected int UnRegPushNotification(long handle, String deviceID, String os,
                                      String token)
	{
		return UnRegPushNotificationJNI(handle, deviceID, os, token);
	}
	
	/**
	 * The caller's list is replaced only on success; on failure it keeps its old content while
	 * _profile holds whatever native code appended before failing.
	 */
	protected int GetProfiles(List<NpDefine.NpStreamProfile> profiles, long handle, NpID id)
	{
		// clear profile list
		_profile.clear();
		
		int ret = GetProfilesJNI(handle, id.centralID, id.localID);
		// Copying entry by entry keeps the caller's list separate from _profile, which the next
		// GetProfiles or GetProfilesExt call clears.
		if (ret == 0) {
			profiles.clear();
			for (NpDefine.NpStreamProfile p : _profile) {
				profiles.add( p );
			}
		}
		
		return ret;		
	}
	
	protected int GetProfilesExt(List<NpDefine.NpStreamProfile> profiles, long handle, NpIDExt id)
	{
		// clear profile list
		_profile.clear();
		
		int ret = GetProfilesExtJNI(handle, id.centralID, id.localID);
		if (ret == 0) {
			profiles.clear();
			for (NpDefine.NpStreamProfile p : _profile) {
				profiles.add( p );
			}
		}
		
		return ret;		
	}
	
	/**
	 * The scratch preset list is cleared so presets from an earlier camera are not mixed in, and
	 * the result reaches presets through its set method only on success.
	 */
	protected int GetPTZPreset(NpPTZPresetList presets, long handle, NpID id)
	{		
		_ptz_preset_list.clear();
		
	    int ret = GetPTZPresetJNI(handle, id.centralID, id.localID);
	    if (ret == 0) {
	    	presets.set(_ptz_preset_list);
	    }
	    
	    return ret;
	}
	
	public int GetPTZPreset(NpPTZPresetList presets, long handle, NpIDExt camera_id)
	{		
		_ptz_preset_list.clear();
		
	    int ret = GetPTZPresetExtJNI(handle,
	    	camera_id.centralID, camera_id.localID);
	    if (ret == 0) {
	    	presets.set( _ptz_preset_list );
	    }
	    
	    return ret;
	}
	
	/**
	 * The scratch type is reset to false, false, 0 first so a successful call that reports nothing
	 * yields those defaults instead of values from an earlier camera.
	 */
	protected int GetPTZPresetType(NpPTZPresetType type, long handle, NpID id)
	{
		_ptz_preset_type.set(false,false, 0);
		
	    int ret = GetPTZPresetTypeJNI(handle, id.centralID, id.localID);
	    if (ret == 0) {
	    	type.set( _ptz_preset_type.m_is_set_preset_by_index,
					 _ptz_preset_type.m_is_clear_all_preset,
					 _ptz_preset_type.m_max_preset_number);
	    }
	    
	    return ret;
	}
	
	/**
	 * Clearing first matters because InsertPTZPatrolGroupCallback and
	 * InsertPTZPatrolPresetCallback only add; info is filled through set only on success.
	 */
	protected int GetPTZPatrolInfo(NpPTZPatrol info, long handle, NpID id)
	{		
		_ptz_patrol_info.clear();
		
	    int ret = GetPTZPatrolInfoJNI(handle, id.centralID, id.localID);
	    if (ret == 0) {
	    	info.set(_ptz_patrol_info);
	    }
	    
	    return ret;
	}
	
	/**
	 * _order is zeroed before the call, so a successful call that reports no order gives 0.
	 */
	protected int GetDeviceOrder(AtomicReference<Integer> order, long handle, NpIDExt id)
	{
		_order = 0;
		
		int ret = GetDeviceOrderJNI(handle, id);
		if (ret == 0) {
			order.set(this._order);
		}
		
		return ret;
	}
	
	/**
	 * Same copy-on-success pattern as GetProfiles, using _sensorProfileList filled by
	 * InsertSensorProfileJNICallback.
	 */
	protected int GetSensorProfile(List<NpSensorProfile> profiles, long handle, NpID id)
	{
		/// clear sensor profile list info
		_sensorProfileList.clear();
		
		int ret = GetSensorProfileJNI(handle, id.centralID, id.localID);
		if (ret == 0) {
			profiles.clear();
			for (NpSensorProfile p : _sensorProfileList) {
				profiles.add( p );
			}
		}
		
		return ret;		
	}
	
	/**
	 * The whole NpPTZPatrol object goes to native code, which reads its fields directly.
	 */
	protected int SetPTZPatrolInfo(NpPTZPatrol info, long handle, NpID id)
	{
	    return SetPTZPatrolInfoJNI(handle, id.centralID, id.localID, info);
	}
	
	/**
	 * Go, Set and Clear all send both the preset name and number, so the native side can choose
	 * either form.
	 */
	protected int PresetGo(long handle, NpID id, NpPTZPreset preset)
	{
	    return PresetGoJNI(handle, id.centralID, id.localID, preset.m_preset_name, preset.m_preset_number);
	}
	
	protected int PresetSet(long handle, NpID id, NpPTZPreset preset)
	{
	    return PresetSetJNI(handle, id.centralID, id.localID, preset.m_preset_name, preset.m_preset_number);
	}
	
	protected int PresetClear(long handle, NpID id, NpPTZPreset preset)
	{
	    return PresetClearJNI(handle, id.centralID, id.localID, preset.m_preset_name, preset.m_preset_number);
	}
	
	/**
	 * NpIDExt overloads hand the id object itself to native code instead of unpacking its parts.
	 */
	protected int PresetGo(long handle, NpIDExt id, NpPTZPreset preset)
	{
	    return PresetGoExtJNI(handle, id, preset.m_preset_name, preset.m_preset_number);
	}
	
	protected int PresetSet(long handle, NpIDExt id, NpPTZPreset preset)
	{
	    return PresetSetExtJNI(handle, id, preset.m_preset_name, preset.m_preset_number);
	}
	
	protected int PresetClear(long handle, NpIDExt id, NpPTZPreset preset)
	{
	    return PresetClearExtJNI(handle, id, preset.m_preset_name, preset.m_preset_number);
	}
	
	/**
	 * enable turns patrol on for true and off for false on the given camera.
	 */
	protected int EnablePatrol(long handle, NpID id, boolean enable)
	{
	    return EnablePatrolJNI(handle, id.centralID, id.localID, enable);
	}
	
	/**
	 * source_length tells native code how many bytes of source_buffer to use; width and height
	 * describe the image they hold.
	 */
	public int SaveSnapShotImage(String filePath, byte[] source_buffer, int source_length,
								   int width,  int height)
	{		
		return UtilitySaveSnapShotImageJNI( filePath,
											source_buffer,
											source_length,
											width,
											height);
	}
	
	/**
	 * Pass-through that draws dateTime and text onto the image file at filePath.
	 */
	public int AddImageWaterMark(String filePath, NpDateTime dateTime, String text)
	{		
		return UtilityAddImageWaterMarkJNI(filePath, dateTime, text);
	}
	
	/**
	 * The audio format is copied field by field from _talkAudioFormat, which
	 * InsertAudioFormatJNICallback fills during EnableTalkJNI.
	 */
	public int EnableTalk(long handle, NpID id, NpTalkAudioFormat format)
	{
	    int ret = EnableTalkJNI(handle, id.centralID, id.localID);
	    
	    format.m_channels		= this._talkAudioFormat.m_channels;
	    format.m_bitsPerSample	= this._talkAudioFormat.m_bitsPerSample;
	    format.m_sampleRate		= this._talkAudioFormat.m_sampleRate;
	    format.m_sampleRequest	= this._talkAudioFormat.m_sampleRequest;
	    
	    return ret;
	}
	
	public int DisableTalk(long handle)
	{
	    return DisableTalkJNI(handle);
	}
	
	public int SendAudioPacket(long handle, byte[] buff, int size)
	{
	    return SendAudioPacketJNI(handle,buff,size);
	}
	
	/**
	 * The enabled id arrives through InsertTalkEnabledIDJNICallback into _talkEnabledID and is
	 * copied into enabledID only on success.
	 */
	public int GetTalkEnabledID(long handle, NpID enabledID)
	{
	    int ret = GetTalkEnabledIDJNI(handle);
        if (ret == 0) {
        	enabledID.centralID = this._talkEnabledID.centralID;
        	enabledID.localID = this._talkEnabledID.localID;
        }
	    
	    return ret;
	}
	
	/**
	 * Handle protocol mirrors CreateLiveViewPlayer, using the _pbPlayer slot.
	 */
	public int CreatePlaybackPlayer(long handle, NpPlayerInfo pbPlayer)
	{
        _pbPlayer = 0;
        int ret = PlaybackCreatePlayerJNI(handle);

        if (ret == 0) {
        	pbPlayer.SetHandleValue(_pbPlayer);
        }

	    return ret;
	}
	
	/**
	 * After a successful destroy the player's handle is zeroed and any export callbacks it still
	 * holds are released as well, so an export set up on this player leaves nothing registered
	 * natively.
	 */
	protected int DestroyPlaybackPlayer(NpPlayerInfo pbPlayer)
	{   
        _pbPlayer = 0;
        int ret = PlaybackDestroyPlayerJNI(pbPlayer.GetHandleValue());
        
        if (ret == 0) {
        	pbPlayer.SetHandleValue(0);        
        	PlaybackUninitializeExportJNI(pbPlayer.getExportEventCallback(), pbPlayer.getExportOsdCallback());
        }

	    return ret;
	}
	
	/**
	 * Shares _stSession and _np_session with the live view attach calls; the handle is copied into
	 * session before any later attach can overwrite it.
	 */
	protected int PlaybackAttachSession(long pbPlayer, NpID id, NpSession session)
	{
	    _np_session = session;
	    _stSession = 0;
	    
	    int ret  = PlaybackAttachSessionJNI(pbPlayer, id.centralID, id.localID, session.m_ChannelID);
	    if (ret == 0) {
	    	session.m_Handle = _stSession;
	    }
	    
	    return ret;
	}
	
	/**
	 * Same scale rule as LiveViewAttachSessionExt: a null scale sends 0 and 0, and pixel_format
	 * must be non-null.
	 */
	protected int PlaybackAttachSessionExt(long pbPlayer, NpID id, NpSession session, NpDefine.NpPixelFormat pixel_format, NpScale scale)
	{
    	int scale_width = 0;
    	int scale_height = 0;
        if (scale != null) {
        	scale_width = scale.width;
        	scale_height = scale.height;
        }
		
	    _np_session = session;
	    _stSession = 0;
	    
	    int ret  = PlaybackAttachSessionExtJNI(pbPlayer, id.centralID, id.localID, pixel_format.GetCode(), scale_width, scale_height, session.m_ChannelID);
	    if (ret == 0) {
	    	session.m_Handle = _stSession;
	    }
	    
	    return ret;
	}
	
	/**
	 * Uses the ExtExt slots with long ids, like LiveViewAttachSessionExtExt, so its session handle
	 * never passes through _stSession.
	 */
	protected int PlaybackAttachSessionExtExt(long pbPlayer, NpIDExt id, NpSessionExt session, NpDefine.NpPixelFormat pixel_format, NpScale scale)
	{
    	int scale_width = 0;
    	int scale_height = 0;
        if (scale != null) {
        	scale_width = scale.width;
        	scale_height = scale.height;
        }
		
	    _np_session_ext = session;
	    _stSessionExtExt = 0;
	    
	    int ret  = PlaybackAttachSessionExtExtJNI(pbPlayer, id.centralID, id.localID, pixel_format.GetCode(), scale_width, scale_height, session.m_ChannelID);
	    if (ret == 0) {
	    	session.m_Handle = _stSessionExtExt;
	    }
	    
	    return ret;
	}
	
	protected int PlaybackDetachSessionExtExt(long pbPlayer, long stSession)
	{   
	    return PlaybackDetachSessionExtExtJNI(pbPlayer, stSession);
	}
	
	/**
	 * Detaches sessions from PlaybackAttachSession and PlaybackAttachSessionExt; ExtExt sessions
	 * use PlaybackDetachSessionExtExt above.
	 */
	protected int PlaybackDetachSession(long pbPlayer, long stSession)
	{   
	    return PlaybackDetachSessionJNI(pbPlayer, stSession);
	}
	
	/**
	 * Opens the recorded span between the two times on the player; the NpDateTime objects are
	 * passed to native code as they are.
	 */
	protected int PlaybackOpenRecord(long pbPlayer, NpDateTime startTime, NpDateTime endTime)
	{
	    return PlaybackOpenRecordJNI(pbPlayer, startTime, endTime);
	}
	
	/**
	 * Like PlaybackOpenRecord, but also passes the sequenced records, for example those collected
	 * by GetSequencedRecord.
	 */
	protected int PlaybackOpenSequencedRecord(long pbPlayer, NpDateTime start, NpDateTime end, NpSequencedRecord[] record)
	{
	    return PlaybackOpenSequencedRecordJNI(pbPlayer, start, end, record);
	}
	
	protected int PlaybackSetAudioOn(long pbPlayer, long stSession)
	{
	    return PlaybackSetAudioOnJNI(pbPlayer, stSession);
	}
	
	protected int PlaybackSetAudioOff(long pbPlayer)
	{
	    return PlaybackSetAudioOffJNI(pbPlayer);
	}
	
	protected int PlaybackSeek(long pbPlayer, NpDateTime seekTime)
	{
	    return PlaybackSeekJNI(pbPlayer, seekTime);
	}
	
	protected int PlaybackPlay(long pbPlayer)
	{
	    return PlaybackPlayJNI(pbPlayer);
	}
	
	protected int PlaybackPause(long pbPlayer)
	{
	    return PlaybackPauseJNI(pbPlayer);
	}
	
	protected int PlaybackStepForward(long pbPlayer)
	{
	    return PlaybackStepForwardJNI(pbPlayer);
	}
	
	protected int PlaybackStepBackward(long pbPlayer)
	{
	    return PlaybackStepBackwardJNI(pbPlayer);
	}
	
	protected int PlaybackNext(long pbPlayer)
	{
	    return PlaybackNextJNI(pbPlayer);
	}
	
	protected int PlaybackPrevious(long pbPlayer)
	{
	    return PlaybackPreviousJNI(pbPlayer);
	}
	
	/**
	 * The boxed speed is unboxed for the native call, so a null speed throws NullPointerException
	 * before anything reaches native code.
	 */
	protected int PlaybackSetSpeed(long pbPlayer, Float speed)
	{
	    return PlaybackSetSpeedJNI(pbPlayer, speed);
	}
	
	/**
	 * Speed arrives in _speed, which is not reset first, and is copied to speed only on success.
	 */
	protected int PlaybackGetSpeed(long pbPlayer, AtomicReference<Float> speed)
	{
		int ret = PlaybackGetSpeedJNI(pbPlayer);
		if (ret == 0) {
			speed.set(this._speed);
		}
		
		return ret;
	}
	
	/**
	 * playTime is handed to native code to be filled in place.
	 */
	protected int PlaybackGetTime(long pbPlayer, NpDateTime playTime)
	{
	    return PlaybackGetTimeJNI(pbPlayer, playTime);
	}
	
	/**
	 * Maps the raw state code in _playerState to the enum; a code matching none of PASUE, STOP or
	 * RUNNING turns a native success into RESULT_FAILED and leaves state unchanged.
	 */
	protected int PlaybackGetPlayerState(long pbPlayer, NpPlayerState state)
	{
	    int ret  = PlaybackGetPlayerStateJNI(pbPlayer);
	    if (ret == 0) {
	    	if (NpPlayerState.NpPlayerStateType.PASUE.GetCode() == this._playerState)
	    		state.setType(NpPlayerState.NpPlayerStateType.PASUE);
	    	else if (NpPlayerState.NpPlayerStateType.STOP.GetCode() == this._playerState)
	    		state.setType(NpPlayerState.NpPlayerStateType.STOP);
	    	else if (NpPlayerState.NpPlayerStateType.RUNNING.GetCode() == this._playerState)
	    		state.setType(NpPlayerState.NpPlayerStateType.RUNNING);
	    	else
	    		ret = NpDefine.RESULT_FAILED;
	    }
	    
	    return ret;
	}
	
    /**
     * The whole setup runs under m_ExportCS, so PlaybackStopExport cannot interleave between
     * releasing the old callbacks and storing the new ones.
     */
    public int  PlaybackExportVideo(NpPlayerInfo player, NpExportContent content, String file_name,
    								  int format, int profile, NpExportEventHandle event_handle,NpExportOSDHandle osd_handle)
	{
    	synchronized(m_ExportCS)
    	{
	    	// The handlers are stored before the native export starts, so they are already set
	    	// while PlaybackExportVideoJNI runs.
	    	this.m_ExportEventHandle = event_handle;
	    	this.m_ExportOSDHandle = osd_handle;
	    	//clear old callback first;
    		PlaybackUninitializeExportJNI(player.getExportEventCallback(), player.getExportOsdCallback());
    		// Zeroing both the player and the slots means that if the native export sets no
    		// callbacks, 0 and 0 are stored rather than the values just released.
    		player.setExportCallback(0, 0);
    		_export_event_callback = 0;
    		_export_osd_callback = 0;
    		//set new callback and initial export;
	        int ret = PlaybackExportVideoJNI(player.GetHandleValue(),
                                        content.id,
                                        content.start,
                                        content.end,
                                        content.excludeAudio,
                                        file_name,
                                        format,
                                        profile);
            
            // Stored whatever ret is, so a failed export still leaves the player holding the
            // values the native call wrote, which DestroyPlaybackPlayer or the next export
            // releases.
            player.setExportCallback(_export_event_callback, _export_osd_callback);
	        return ret;
    	}
	}
	
	/**
	 * Takes the export lock so stopping cannot overlap the callback swap in PlaybackExportVideo.
	 */
	public int PlaybackStopExport(long player)
	{
    	synchronized(m_ExportCS)
    	{
	    	return PlaybackStopExportJNI(player);
    	}
	}
	
	/**
	 * Formats are collected into out as InsertExportFormatCallback commits them, and profiles
	 * attach to the pending format first.
	 */
	public int PlaybackGetExportFormatList(long player, Vector<NpExportFormat> out)
	{
		this._exportFormatVector = out;
		// A fresh pending format keeps profiles from an earlier listing out of the first format
		// reported now.
		this._exportFormat = new NpExportFormat();
    	
		return PlaybackGetExportFormatListJNI(player);
	}
	
	/**
	 * Playback counterpart of LiveViewGetScaleSnapShotImage, with the same buffer sizing rule.
	 */
	public int PlaybackGetScaleSnapShotImage(byte[] buffer,
											long pb_player,
											long stSession,
											int format,
											int width,
											int height)
    {
        return PlaybackGetScaleSnapShotImageJNI( buffer,
											            pb_player,
											            stSession,
											            format,
											            width,
											            height );
    }

	/**
	 * Saves the current playback frame at original size to file_fullpath.
	 */
	public int PlaybackSaveSnapShotOriginalImage(
									    long pb_player,
									    String file_fullpath)
    {
            return PlaybackSaveOriginalSnapShotImageJNI( pb_player,
                            file_fullpath );
    }
	
	/**
	 * The caller's list becomes the target of InsertPlaybackMetadataCallback and is cleared first,
	 * so on return it holds only this query's entries, even after a failure part-way.
	 */
	public int GetMetadataLog(long handle, NpDateTime start_time, NpDateTime end_time,
			  NpID[] metadata_dev_list, String keyword, boolean high_efficient_setting,
			  List<NpMetadataLog> playbackMetadataList, AtomicReference<Boolean> isExceedMaxLimitBound)
	{
	    // clear the metadata Log list info	
		_playbackMetadataList = playbackMetadataList;
		_playbackMetadataList.clear();
		
		// Reset before the call so the flag reports only this query; it is copied to
		// isExceedMaxLimitBound whatever the native status.
		_isMetadataLogExceedMaxLimit = false;
		
		int ret = GetMetadataLogJNI(handle, start_time, end_time, metadata_dev_list, keyword, high_efficient_setting);
		isExceedMaxLimitBound.set(this._isMetadataLogExceedMaxLimit);
		
		return ret;
	}
	
	/**
	 * Converts one metadata record into an NpMetadataLog with a Date built in the default time
	 * zone and appends it to the list GetMetadataLog installed.
	 */
	public void InsertPlaybackMetadataCallback(int central_id, int local_id, int codepage, int metadata_id, int t_year, int t_month, int t_day,
			int t_hour, int t_min, int t_second, int t_milliSecond, int text_len, byte[] text_data)
	{
		NpID id = new NpID();
		id.centralID = central_id;
		id.localID = local_id;	
		
		// getInstance starts from the current time in the default time zone, and the six-argument
		// set overwrites year through second. Calendar.set treats the month as zero-based, so
		// t_month is used directly as that index.
		Calendar calendar = Calendar.getInstance();
		calendar.set(t_year, t_month, t_day, t_hour, t_min, t_second);
		// The six-argument set leaves MILLISECOND alone, so without this step the current time's
		// milliseconds would remain in the timestamp.
		calendar.set(Calendar.MILLISECOND, t_milliSecond);
		Date time_stamp = calendar.getTime();
		
		NpMetadataLog metadataLog = new NpMetadataLog(id, time_stamp, metadata_id, codepage, text_len, text_data);
		_playbackMetadataList.add(metadataLog);
	}
	
	/**
	 * Native code calls this during GetMetadataLogJNI to say whether the result hit its size
	 * limit.
	 */
	public void IsMetadataLogExceedMaxLimitCallback(boolean value)
	{
		this._isMetadataLogExceedMaxLimit = value;
	}
	
	/**
	 * Commits the pending format, with the profiles collected since the last commit, then starts a
	 * new pending one; profiles must therefore be reported before the format they belong to.
	 */
	private void InsertExportFormatCallback(int format, String decription)
	{					
		this._exportFormat.format = format;
		// new String(decription) throws NullPointerException on a null description, ending the
		// callback before the format is added.
		this._exportFormat.description = new String(decription);
		
		this._exportFormatVector.add(this._exportFormat);
		this._exportFormat = new NpExportFormat();
	}
	
	/**
	 * Attaches a profile to the format still pending, not to the one last added to the vector.
	 */
	private void InsertExportProfileCallback(int profile, String decription)
	{				
		this._exportFormat.profiles.add( new NpExportProfile(profile, new String(decription)) );		
	}
	
	public int RefreshRecordLogs(long handle)
	{
		return RefreshRecordLogsJNI(handle);
	}
	
	/**
	 * The caller's list is cleared and filled in place by InsertRecordDateCallback, which appends
	 * one Date per call.
	 */
	public int GetRecordDateList(long handle, List<Date> recordDateList)
	{
		// clear date list
		_recordDateList = recordDateList;
		_recordDateList.clear();
		
		return GetRecordDateListJNI(handle);
	}
	
	/**
	 * Builds each date as in InsertPlaybackMetadataCallback, including the separate millisecond
	 * step.
	 */
	public void InsertRecordDateCallback(int t_year, int t_month, int t_day, int t_hour, int t_min, int t_second, int t_milliSecond)
	{
	    Calendar calendar = Calendar.getInstance();
		calendar.set(t_year, t_month, t_day, t_hour, t_min, t_second);
		calendar.set(Calendar.MILLISECOND, t_milliSecond);
		_recordDateList.add(calendar.getTime());
	}
	
	/**
	 * Schedule entries arrive through InsertSchLogCallback into the caller's list, cleared first.
	 */
	public int GetScheduleLogs(long handle, NpDateTime time_stamp, List<NpScheduleLog> scheduleLogList)
	{
		// clear schedule log list
		_scheduleLogList = scheduleLogList;
		_scheduleLogList.clear();
		
		return GetScheduleLogsJNI(handle, time_stamp);
	}
	
	/**
	 * One Calendar is reused for both times: the second set overwrites every field from year to
	 * millisecond, so nothing from the start time carries over into the end time.
	 */
	public void InsertSchLogCallback(int cam_id, int local_id, NpDateTime start_time, NpDateTime end_time, int schedule_type)
	{
		NpID id = new NpID();
		id.centralID = cam_id;
		id.localID = local_id;	
		
		Calendar calendar = Calendar.getInstance();
		calendar.set(start_time.m_year, start_time.m_month, start_time.m_day, start_time.m_hour, start_time.m_minute, start_time.m_second);
		calendar.set(Calendar.MILLISECOND, start_time.m_milliSecond);
		Date tmp_start_time = calendar.getTime();
			
		calendar.set(end_time.m_year, end_time.m_month, end_time.m_day, end_time.m_hour, end_time.m_minute, end_time.m_second);
		calendar.set(Calendar.MILLISECOND, end_time.m_milliSecond);
		Date tmp_end_time = calendar.getTime();
		
		// A type code that convertScheduleType maps to null is dropped, so the list holds only
		// entries with a known schedule type.
		NpScheduleLog.NpScheduleType scheduleType = NpScheduleLog.NpScheduleType.convertScheduleType(schedule_type);			
		if (scheduleType != null) {
			NpScheduleLog schlog = new NpScheduleLog(id, tmp_start_time, tmp_end_time, scheduleType);
			_scheduleLogList.add(schlog);
		}				
	}
	
	/**
	 * Record entries reach the caller's list through InsertRecLogCallback; GetRecordLogsExt below
	 * works the same way with NpIDExt ids.
	 */
	public int GetRecordLogs(long handle, NpDateTime time_stamp, List<NpRecordLog> recordLogList)
	{
		// clear record log list
		_recordLogList = recordLogList;
		_recordLogList.clear();
		
		return GetRecordLogsJNI(handle, time_stamp);
	}
	
	public int GetRecordLogsExt(long handle, NpDateTime time_stamp, List<NpRecordLogExt> recordLogList)
	{
		// clear record log list
		_recordLogList_ext = recordLogList;
		_recordLogList_ext.clear();
		
		return GetRecordLogsExtJNI(handle, time_stamp);
	}
	
	/**
	 * The caller's list is cleared and filled by InsertSequencedRecordCallback, and the ids travel
	 * to native code as two parallel int arrays.
	 */
	public int GetSequencedRecord(long handle, NpDateTime start, NpDateTime end, NpID[] id, List<NpSequencedRecord> out)
	{
		this._sequence_record = out;
		this._sequence_record.clear();
		
		// Both arrays have one slot per id, so index i in each describes id[i]; an empty id array
		// sends two empty arrays, and a null element throws before the native call.
		int[] cam_id = new int[id.length];
		int[] local_id = new int[id.length];
		
		for (int i = 0; i < id.length; i++) {
			cam_id[i] = id[i].centralID;
			local_id[i] = id[i].localID;	
		}
		
		return GetSequencedRecordJNI(handle, start, end, cam_id, local_id);
	}
	
	/**
	 * Unlike the log callbacks, the NpDateTime values are kept as they are instead of being turned
	 * into Dates.
	 */
	public void InsertSequencedRecordCallback(int cam_id,
								    int local_id,
								    NpDateTime start_time,
								    NpDateTime end_time,
								    int start_sequence,
								    int end_sequence)
	{
		NpID id = new NpID(cam_id, local_id);
		NpSequencedRecord record = new NpSequencedRecord(id, start_time, end_time, start_sequence, end_sequence);
		this._sequence_record.add(record);
	}
	
	/**
	 * Turns the native times into Dates with one shared Calendar, as in InsertSchLogCallback, and
	 * appends to the list GetRecordLogs installed.
	 */
	public void InsertRecLogCallback(int cam_id, int local_id, NpDateTime start_time, NpDateTime end_time)
	{
		NpID id = new NpID();
		id.centralID = cam_id;
		id.localID = local_id;	
		
		Calendar calendar = Calendar.getInstance();
		calendar.set(start_time.m_year, start_time.m_month, start_time.m_day, start_time.m_hour, start_time.m_minute, start_time.m_second);
		calendar.set(Calendar.MILLISECOND, start_time.m_milliSecond);
		Date tmp_start_time = calendar.getTime();
			
		calendar.set(end_time.m_year, end_time.m_month, end_time.m_day, end_time.m_hour, end_time.m_minute, end_time.m_second);
		calendar.set(Calendar.MILLISECOND, end_time.m_milliSecond);
		Date tmp_end_time = calendar.getTime();
		
		NpRecordLog reclog = new NpRecordLog(id, tmp_start_time, tmp_end_time);
		
		// add reclog to recordLogList
		_recordLogList.add(reclog);
	}
	
	/**
	 * Ext form with long ids wrapped in a new NpIDExt, appending to the list GetRecordLogsExt
	 * installed.
	 */
	public void InsertRecLogExtCallback(long cam_id, long local_id, NpDateTime start_time, NpDateTime end_time)
	{
		NpIDExt id = new NpIDExt(cam_id, local_id);
		
		Calendar calendar = Calendar.getInstance();
		calendar.set(start_time.m_year, start_time.m_month, start_time.m_day, start_time.m_hour, start_time.m_minute, start_time.m_second);
		calendar.set(Calendar.MILLISECOND, start_time.m_milliSecond);
		Date tmp_start_time = calendar.getTime();
			
		calendar.set(end_time.m_year, end_time.m_month, end_time.m_day, end_time.m_hour, end_time.m_minute, end_time.m_second);
		calendar.set(Calendar.MILLISECOND, end_time.m_milliSecond);
		Date tmp_end_time = calendar.getTime();
		
		NpRecordLogExt reclog = new NpRecordLogExt(id, tmp_start_time, tmp_end_time);
		
		// add reclog to recordLogList
		_recordLogList_ext.add(reclog);
	}
	
	/**
	 * Event entries reach the caller's list through InsertEvtLogCallback, cleared first.
	 */
	public int GetEventLogs(long handle, NpDateTime startTime, NpDateTime endTime, List<NpEventLog> eventLogList)
	{
		// clear event log list
		_eventLogList = eventLogList;
		_eventLogList.clear();

		return GetEventLogsJNI(handle, startTime, endTime);
	}
	
	/**
	 * event_type and eventDescription are stored unchanged; only the occurrence time is converted
	 * to a Date.
	 */
	public void InsertEvtLogCallback(int cam_id, int local_id, NpDateTime occur_time, int event_type, String eventDescription)
	{
	    NpID id = new NpID();
	    id.centralID = cam_id;
	    id.localID = local_id;
	    
	    Calendar calendar = Calendar.getInstance();
		calendar.set(occur_time.m_year, occur_time.m_month, occur_time.m_day, occur_time.m_hour, occur_time.m_minute, occur_time.m_second);
		calendar.set(Calendar.MILLISECOND, occur_time.m_milliSecond);
		Date tmp_occur_time = calendar.getTime();
	    
		// add event log to eventLogList
		_eventLogList.add(new NpEventLog(id, tmp_occur_time, event_type, eventDescription));
	}
	
	/**
	 * Closes a metadata source: the channels collected since the last source become its channel
	 * list, then a new list starts, so channels must be reported before their source.
	 */
	public void InsertMetadataSourceJNICallback(int srcCentralID, int srcLocalID, 
	  		  String name,
	  		  String ip,
	  		  long port,
	  		  int metadata_src_type)
	{
		NpMetadataSource metadataSource = new NpMetadataSource();
		metadataSource.id.centralID = srcCentralID;
		metadataSource.id.localID = srcLocalID;
		metadataSource.name = name;
		metadataSource.ip = ip;
		metadataSource.port = port;
		metadataSource.type = NpMetadataSource.NpMetadataSourceType.convertToNpMetadataSourceType(metadata_src_type);
		// The list itself is handed over, not copied, which is why a new list must replace it
		// below rather than being cleared.
		metadataSource.channels = _metadataChannelList;
		
		// add metadata source to source list
		_metadataSourceList.add(metadataSource);
		
		// clear and reinstate metadataChannelList for next source
		_metadataChannelList =  new ArrayList<NpMetadataChannel>();
	}
	
    /**
     * Adds a channel to the source still being built; it becomes part of the next source committed
     * by InsertMetadataSourceJNICallback.
     */
    public void InsertMetadataChannelJNICallback(int channelCentralID, int channelLocalID, String channelName)
	{
    	NpMetadataChannel channel = new NpMetadataChannel();
    	channel.id.centralID = channelCentralID;
    	channel.id.localID = channelLocalID;
    	channel.name = channelName;
		
		// add metadata channel to channel list
		_metadataChannelList.add(channel);
	}
	
	/**
	 * The day count arrives in _maxDurationDay and is copied to durationDay only on success.
	 */
	public int GetMaxDurationDay(long handle, AtomicReference<Integer> durationDay )
	{
	    int ret = GetMaxDurationDayJNI(handle);
	    if (ret == 0) {
	    	durationDay.set(this._maxDurationDay);
	    }
	    
	    return ret;
	}
	
	/**
	 * Splits backuper.m_id into parallel central and local id arrays; index i in both describes
	 * m_id[i].
	 */
	public int  GetBackupFileSize(long handle, NpBackupWorkerInfo backuper)
	{
	    int i = 0;
	    int[] cam_id = new int[backuper.m_id.length];
	    int[] local_id = new int[backuper.m_id.length];
	    
	    for (i = 0; i < backuper.m_id.length; i++)
	    {
	        cam_id[i] = backuper.m_id[i].centralID;
	        local_id[i] = backuper.m_id[i].localID;
	    }
	    
	    int ret = GetBackupFileSizeJNI(handle, backuper.start, backuper.end, cam_id, local_id, backuper.bIncludePlayback);
	    if (ret == 0) {
	    	// total size is delivered as high and low 32-bit parts
	    	backuper.m_uTotalSize = (_backupsize1 << 32) + _backupsize2;
	    }
	    
	    return ret;
	}
	
	/**
	 * Like GetBackupFileSize, but also passes a session and the sequenced records to size.
	 */
	public int GetSequencedBackupFileSize(long handle, long stSession, NpSequencedRecord[] backup_record, NpBackupWorkerInfo backuper)
	{
		int i = 0;
	    int[] cam_id = new int[backuper.m_id.length];
	    int[] local_id = new int[backuper.m_id.length];
	    
	    for (i = 0; i < backuper.m_id.length; i++)
	    {
	        cam_id[i] = backuper.m_id[i].centralID;
	        local_id[i] = backuper.m_id[i].localID;
	    }
	    
	    int ret = GetSequencedBackupFileSizeJNI(handle, stSession, backuper.start, backuper.end, cam_id, local_id, backup_record, backuper.bIncludePlayback);
	    if (ret == 0)
	    {
	        // Example: a high part of 1 and a low part of 5 give 1 << 32 plus 5, that is
	        // 4294967301 bytes.
	        backuper.m_uTotalSize = (_backupsize1 << 32) + _backupsize2;
	    }
	    
	    return ret;
	}
	
	/**
	 * The worker handle arrives through _backupworker, zeroed first, and reaches backuper only on
	 * success.
	 */
	public int BackupInitial(long handle,
                          NpBackupWorkerInfo backuper,
                          NpBackupHandle fn
                          )
	{
	    _backupworker = 0;
	    int i = 0;
	    int[] cam_id = new int[backuper.m_id.length];
	    int[] local_id = new int[backuper.m_id.length];
	    
	    for (i = 0; i < backuper.m_id.length; i++)
	    {
	        cam_id[i] = backuper.m_id[i].centralID;
	        local_id[i] = backuper.m_id[i].localID;
	    }
	    
	    // The progress handler is set before the native call and stays set even if initialisation
	    // fails; only a successful BackupUninit clears it.
	    m_BackupHandler = fn;
	    
	    int ret = BackupInitialJNI(handle, backuper.start, backuper.end,  cam_id, local_id, backuper.bEventLog, backuper.bCounterLog, backuper.bSystemLog, backuper.bPosRecord, backuper.bIncludePlayback);
	    if (ret == 0)
	    {
	    	backuper.SetBackupWorker(_backupworker);
	    }
	    
	    return ret;
	}
	
	/**
	 * Ids come from the device parameter, not backuper.m_id; backuper supplies only the backup
	 * flags and receives the worker handle.
	 */
	public int BackupSequencedInitial(long handle,
                                   long stSession,
                                   NpDateTime start,
                                   NpDateTime end,
                                   NpID[] device,
                                   NpSequencedRecord[] backup_record,
                                   NpBackupWorkerInfo backuper,
                                   NpBackupHandle fn)
	{
		_backupworker = 0;
	    int i = 0;
	    int[] cam_id = new int[device.length];
	    int[] local_id = new int[device.length];
	    
	    for (i = 0; i < device.length; i++)
	    {
	        cam_id[i] = device[i].centralID;
	        local_id[i] = device[i].localID;
	    }
	    
	    m_BackupHandler = fn;        
	    
	    int ret = BackupSequencedInitialJNI(handle, stSession, start, end,  cam_id, local_id, backup_record, backuper.bEventLog, backuper.bCounterLog, backuper.bSystemLog, backuper.bPosRecord, backuper.bIncludePlayback);
	    if (ret == 0)
	    {
	    	backuper.SetBackupWorker(_backupworker);
	    }
	    
	    return ret;
		
	}
	
	/**
	 * Clears the worker handle in backuper and the progress handler only when the native uninit
	 * succeeds.
	 */
	protected int BackupUninit(long handle, NpBackupWorkerInfo backuper)
	{
	    _backupworker = 0;
	    int ret = BackupUninitJNI(handle, backuper.GetBackupWorker());
	    if (ret == 0) {
	    	backuper.SetBackupWorker(0);
	    	m_BackupHandler = null;
	    }
	    
	    return ret;
	}
	
	/**
	 * Item names arrive through InsertBackupItemJNICallback into the caller's list, cleared first.
	 */
	public int BackupGetBackupFileItemList(long backuper, List<NpBackupItem> list)
	{
		// clear and re-initialize
		_backupItemList = list;
		_backupItemList.clear();
		
		return BackupGetBackupFileItemListJNI(backuper);
	}
	
	public void InsertBackupItemJNICallback(String name)
	{
		NpBackupItem backupItem = new NpBackupItem();
		backupItem.name = name;
		this._backupItemList.add(backupItem);
	}
	
	/**
	 * The backup methods from here down take the worker handle that BackupInitial stored in
	 * NpBackupWorkerInfo.
	 */
	protected int BackupSetBackupDestinationDir( long backuper,
	        String destination)
	{
	    return BackupSetBackupDestinationDirJNI(backuper, destination);
	}
	
	protected int BackupStart(long backuper)
	{   
	    return BackupStartJNI(backuper);
	}
	
	protected int BackupPause(long backuper)
	{
	    return BackupPauseJNI(backuper);
	}
	
	protected int BackupResume(long backuper)
	{   
	    return BackupResumeJNI(backuper);
	}
	
	protected int BackupAbort(long backuper)
	{   
	    return BackupAbortJNI(backuper);
	}
	
	/**
	 * Output slot for CreateHandle and CreateLiteHandle; each wrapper reads it right after its
	 * native call.
	 */
	private long _handle = 0L;
	private long _lvplayer = 0L;
	private long _pbPlayer = 0L;
	/**
	 * Shared session slot for the live view, playback and metadata subscribe calls; each caller
	 * copies it out before another attach can overwrite it.
	 */
	private long _stSession = 0L;
	private long _eventSession = 0L;
	/**
	 * Kept apart from _stSession so MetadataUnsubscribe still has its session after later attach
	 * calls reuse that slot.
	 */
	private long _metadataSession = 0L;
	/**
	 * Written by native code during GetServerIdentification and never reset in Java.
	 */
	private String _serverID = null;
	/**
	 * Output slots for DO privilege, device order, push status and DIO status, each read by its
	 * wrapper only on success.
	 */
	private long _do_privilege;
	private int _order;
	private int _push_status;
	private int _dio_status;
	
	/**
	 * Session objects and the ExtExt handle slot for the attach calls; the ExtExt pair is separate
	 * from the _stSession path.
	 */
	private NpSession _np_session;
	private NpSessionExt _np_session_ext;
	private long _stSessionExtExt;
		
	// Group and Device List
	private NpDeviceGroup _group = new NpDeviceGroup();
	/**
	 * Pending device that sub-device callbacks fill until a camera or IO box callback adds it to
	 * _group and replaces it.
	 */
	private NpDevice _device = new NpDevice();
	
	// Group and Device List (New)
	private NpDeviceGroupExt _group_ext = new NpDeviceGroupExt();
	/**
	 * Pending Ext device, with the same commit rule as _device but against _group_ext.
	 */
	private NpDeviceExt _device_ext = new NpDeviceExt();
	
	/**
	 * Replaced by the caller's object on every GetPTZCapability call, so UpdatePTZCapabilityJNI
	 * writes into that object.
	 */
	private NpPTZCapability _ptzCapability = new NpPTZCapability();
	/**
	 * Output slots for live view bitrate, playback speed and player state; none is reset before
	 * its native call.
	 */
	private double _sessionBitrate = 0.0;
	private float _speed = 0.0F;
	private int _playerState = 0;
	/**
	 * Target vector and pending format for the export format listing; profiles gather on the
	 * pending one until it is committed.
	 */
	private Vector<NpExportFormat> _exportFormatVector = null;
    private NpExportFormat _exportFormat ;
    
	private List<Date> _recordDateList = null;
		
	// Schedule Log list
	private List<NpScheduleLog> _scheduleLogList = null;
	
	// Record Log List
	private List<NpRecordLog> _recordLogList;
	// Record Log List(New)
	private List<NpRecordLogExt> _recordLogList_ext;
	
	// Sequenced Record
	private List<NpSequencedRecord> _sequence_record;
	
	// Event Log list
	private List<NpEventLog> _eventLogList;
	
	// Metadata Source list
	private List<NpMetadataSource> _metadataSourceList;
	/**
	 * Channels gathered for the next metadata source; replaced, not cleared, each time a source
	 * takes it over.
	 */
	private List<NpMetadataChannel> _metadataChannelList;
		
	// Metadata log list(for playback)
	private List<NpMetadataLog> _playbackMetadataList = null;
	/**
	 * Set by native code through IsMetadataLogExceedMaxLimitCallback and reset by GetMetadataLog
	 * before each query.
	 */
	private boolean _isMetadataLogExceedMaxLimit = false;
	
	// export
	private long _export_event_callback = 0L, _export_osd_callback = 0L;
    /**
     * Export handlers kept for the current export; replaced only inside PlaybackExportVideo under
     * m_ExportCS.
     */
    private NpExportEventHandle m_ExportEventHandle ;
    private NpExportOSDHandle m_ExportOSDHandle ;

    // Real-Time Event Handler
	private EventHandle m_EventHandler = null;
	/**
	 * Ext event handler slot, guarded by m_EventHandlerCS like m_EventHandler; null means no Ext
	 * subscription.
	 */
	private EventHandleExt m_EventHandlerExt;
	private MetadataHandle m_MetadataHandler = null;
	
	// Real-Time Event handler Critical Section
	private Object m_EventHandlerCS = new Object();

	// Export Critical Section
	private Object m_ExportCS = new Object();
	
	// Profile List
	private List<NpDefine.NpStreamProfile> _profile = new ArrayList<NpDefine.NpStreamProfile>();
	
	// Sensor Profile List
	private List<NpSensorProfile> _sensorProfileList = new ArrayList<NpSensorProfile>();
	
	/**
	 * Scratch holders for PTZ preset and patrol queries, cleared or reset by their wrappers before
	 * each native call.
	 */
	private NpPTZPresetList _ptz_preset_list = new NpPTZPresetList();
	private NpPTZPresetType _ptz_preset_type = new NpPTZPresetType();
	private NpPTZPatrol _ptz_patrol_info = new NpPTZPatrol();
	
	/**
	 * Output slot for the backup worker handle set during BackupInitial or BackupSequencedInitial.
	 */
	private long _backupworker = 0L;
	/**
	 * High and low parts of the backup size, combined by the size wrappers into m_uTotalSize.
	 */
	private long _backupsize1 = 0L;
	private long _backupsize2 = 0L;
	private int _backupState = 0;
	private List<NpBackupItem> _backupItemList = null;
	private NpBackupHandle m_BackupHandler = null;
	
	private int _maxDurationDay = 0;
	
	/**
	 * Scratch holders for talk and device capability results; _deviceCapability is swapped for the
	 * caller's object by GetDeviceCapability.
	 */
	private NpID _talkEnabledID = new NpID();
	private NpTalkAudioFormat _talkAudioFormat = new NpTalkAudioFormat();
	private NpDeviceCapability _deviceCapability = new NpDeviceCapability();
	
	// JNI API List
	
	private native int InitialSDKJNI();
	private native int UninitialSDKJNI();
	/**
	 * Status is the return value; the created handle comes back through _handle instead.
	 */
	private native int CreateHandleJNI(int type, String user, String password, String server, long port);
	private native int CreateLiteHandleJNI(int type, String user, String password, String server, long port);
	private native int DestroyHandleJNI(long handle);
	private native int GetDeviceListJNI(long handle);
	private native int GetDeviceListExtJNI(long handle);
	private native int GetDeviceListFromServerJNI(long handle, NpIDExt server);
	private native int GetServerInfoJNI(long handle, NpServerInfo server);
	private native int GetRecordingServerListJNI(long handle, NpServerList list);
	/**
	 * Reports the identifier by setting _serverID, not through the return value.
	 */
	private native int GetServerIdentificationJNI(long handle);
	private native int GetMetadataSourceListJNI(long handle);
	private native int EventSubscribeJNI(long handle);
	private native int EventSubscribeExtJNI(long handle);
	private native int EventUnsubscribeJNI(long EvtHandle);
	private native int EventUnsubscribeExtJNI(long EvtHandle);
	private native int MetadataSubscribeJNI(long handle);
	/**
	 * Takes the session number that MetadataSubscribe saved in _metadataSession.
	 */
	private native int MetadataUnsubscribeJNI(long stSession);
	private native int LiveViewCreatePlayerJNI(long handle);
	private native int LiveViewDestroyPlayerJNI(long liveviewHandle);
	private native int LiveViewAttachSessionJNI(long liveviewHandle, int centralID, int localID, int channelID);
	private native int LiveViewAttachSessionExtJNI(long lvHandle, int centralID, int localID, int profile, int format, int scaleWidth, int scaleHeight, int channelID);
	private native int LiveViewAttachSessionExtExtJNI(long lvHandle, long centralID, long localID, int profile, int format, int scaleWidth, int scaleHeight, int channelID);
	private native int LiveViewDetachSessionJNI(long liveviewHandle, long session);
	private native int LiveViewDetachSessionExtExtJNI(long liveviewHandle, long session);
	private native int LiveViewSetAudioOnJNI(long liveviewHandle, long session);
	private native int LiveViewSetAudioOffJNI(long liveviewHandle);
	private native int LiveViewGetSessionBitrateJNI( long lvHandle, long session );
	private native int LiveViewGetScaleSnapShotImageJNI(byte[] buffer,
                                        long lv_player,
                                        long stSession,
                                        int format,
                                        int width,
                                        int height);
	
	private native int LiveViewSaveOriginalSnapShotImageJNI(long lv_player,
							String file_fullpath);
	private native int LiteHandleUpdateDeviceInfoJNI(long handle, NpIDExt server, NpIDExt[] devices);
	private native int LiteHandleUpdateDeviceStatusJNI(long handle, NpIDExt server, NpIDExt[] devices);
	private native int LiteHandleUpdateAudioInfoJNI(long handle, int centralID, int localID);
	private native int LiteHandleUpdateIODeviceInfoJNI(long handle);
	private native int LiteHandleUpdateProfileInfoJNI(long handle);
	private native int LiteHandleUpdateDevicePTZInfoJNI(long handle, int centralID, int localID);
	private native int ControlPTZJNI( long handle,
									  int centralID,
									  int localID,
									  int pane_direction,
									  int tilt_direction,
									  int zoom_direction,
									  int focus_direction );

	private native int ControlPTZExtJNI( long handle,
										 long centralID,
										 long localID,
										 int pane_direction,
										 int tilt_direction,
										 int zoom_direction,
										 int focus_direction );

	private native int ControlPTZStopJNI( long handle,
										  int centralID,
										  int localID,
										  int pane_direction,
										  int tilt_direction,
										  int zoom_direction,
										  int focus_direction );

	private native int ControlPTZExtStopJNI( long handle,
											 long centralID,
											 long localID,
										 	 int pane_direction,
									 		 int tilt_direction,
									 		 int zoom_direction,
									 		 int focus_direction );
	
	private native int ControlPTZHomeJNI(long handle, int centralID, int localID);
	private native int ControlPTZExtHomeJNI(long handle, NpIDExt camera_id);
	private native int ControlDigitalOutputJNI(long handle, int centralID, int localID, int enable);
	private native int ControlDigitalOutputExtJNI(long handle, long central, long local, int enable);
	private native int GetDeviceCapabilityJNI(long handle, int centralID, int localID);
	private native int GetPTZCapabilityJNI(long handle, int centralID, int localID);
	private native int GetDIOStatusJNI(long handle, int centralID, int localID);
	private native int GetDIOStatusExtJNI(long handle, long centralID, long localID);
	private native int GetDOPrivilegeJNI(long handle, int centralID, int localID);
	private native int GetDOPrivilegeExtJNI(long handle, long centralID, long localID);
	private native int CheckPushNotificationRegJNI(
            long handle,
            String identifier_from_control,
            String platform,
            String token );

	private native int RegisterPushNotificationJNI(
	            long handle,
	            String identifier_from_control,
	            String platform,
	            String token );

	private native int UnRegPushNotificationJNI(
	            long handle,
	            String identifier_from_control,
	            String platform,
	            String token );
	
	private native int GetProfilesJNI(long handle, int centralID, int localID);
	private native int GetProfilesExtJNI(long handle, long centralID, long localID);
	private native int GetPTZPresetJNI(long handle, int centralID, int localID);
	private native int GetPTZPresetExtJNI(long handle, long centralID , long localID);
	private native int GetPTZPresetTypeJNI(long handle, int centralID, int localID);
	private native int GetPTZPatrolInfoJNI(long handle, int centralID, int localID);
	private native int GetDeviceOrderJNI(long handle, NpIDExt camera);
	private native int GetSensorProfileJNI(long handle, int centralID, int localID);
	private native int SetPTZPatrolInfoJNI(long handle, int centralID, int localID, NpPTZPatrol patrol);
	private native int PresetGoJNI(long handle, int centralID, int localID, String presetName, int presetNum);
	private native int PresetSetJNI(long handle, int centralID, int localID, String presetName, int presetNum);
	private native int PresetClearJNI(long handle, int centralID, int localID, String presetName, int presetNum);
	private native int PresetGoExtJNI(long handle, NpIDExt id, String presetName, int presetNum);
	private native int PresetSetExtJNI(long handle, NpIDExt id, String presetName, int presetNum);
	private native int PresetClearExtJNI(long handle, NpIDExt id, String presetName, int presetNum);
	private native int EnablePatrolJNI(long handle, int centralID, int localID, boolean enable);
	private native int UtilitySaveSnapShotImageJNI(String filePath, byte[] source_buffer,
			  int source_length,
			  int width,
			  int height);
	private native int UtilityAddImageWaterMarkJNI(String filePath, NpDateTime dateTime, String text);
	private native int UtilityAddVideoWaterMark(String source, NpDateTime date,
                                     NpDateTime time, String displayText);
	private native int EnableTalkJNI(long handle, long centralID, long localID);
	private native int DisableTalkJNI(long handle);
	private native int SendAudioPacketJNI(long handle, byte[] buff, int size);
	private native int GetTalkEnabledIDJNI(long handle);
	
	private native int PlaybackCreatePlayerJNI(long handle);
	private native int PlaybackDestroyPlayerJNI(long playbackHandle);
	private native int PlaybackAttachSessionJNI(long playbackHandle, int centralID, int localID, int channelID);
	private native int PlaybackAttachSessionExtJNI(long playbackHandle, int centralID, int localID, int format, int scaleWidth, int scaleHeight, int channelID);
	private native int PlaybackAttachSessionExtExtJNI(long playbackHandle, long centralID, long localID, int format, int scaleWidth, int scaleHeight, int channelID);
	private native int PlaybackDetachSessionExtExtJNI(long playbackHandle, long stSession);
	private native int PlaybackDetachSessionJNI(long playbackHandle, long stSession);
	private native int PlaybackOpenRecordJNI(long playbackHandle, NpDateTime startTime, NpDateTime endTime);
	private native int PlaybackOpenSequencedRecordJNI(long playbackHandle, NpDateTime startTime, NpDateTime endTime, NpSequencedRecord[] record);
	private native int PlaybackSetAudioOnJNI(long playbackHandle, long stSession);
	private native int PlaybackSetAudioOffJNI(long playbackHandle);
	private native int PlaybackSeekJNI(long playbackHandle, NpDateTime playTime);
	private native int PlaybackPlayJNI(long playbackHandle);
	private native int PlaybackPauseJNI(long playbackHandle);
	private native int PlaybackStepForwardJNI(long playbackHandle);
	private native int PlaybackStepBackwardJNI(long playbackHandle);
	private native int PlaybackNextJNI(long playbackHandle);
	private native int PlaybackPreviousJNI(long playbackHandle);
	private native int PlaybackSetSpeedJNI(long playbackHandle, float speed);
	private native int PlaybackGetSpeedJNI(long playbackHandle);
	private native int PlaybackGetTimeJNI(long playbackHandle, NpDateTime playTime);
	private native int PlaybackGetPlayerStateJNI( long playbackHandle );
	
	private native int PlaybackExportVideoJNI(long playbackHandle,
                                       NpID id,
                                       NpDateTime start,
                                       NpDateTime end,
                                       boolean exclude_audio,
                                       String filename,
                                       int format,
									   int profile);
			
	private native int PlaybackStopExportJNI(long playbackHandle);
	/**
	 * Releases the two export callback values stored on a player; called before each new export
	 * and after a successful player destroy.
	 */
	private native int PlaybackUninitializeExportJNI(long event,long osd);
	private native int PlaybackGetExportFormatListJNI(long playbackHandle);
	private native int PlaybackGetScaleSnapShotImageJNI(byte[] buffer,
			long pb_player,
            long stSession,
            int format,
            int width,
            int height);
	private native int PlaybackSaveOriginalSnapShotImageJNI(
									    long pb_player,
									    String file_fullpath);
	private native int GetMetadataLogJNI(long handle, NpDateTime start_time, NpDateTime end_time, 
			NpID[] metadata_dev_list, String keyword, boolean high_efficient_setting);
	private native int RefreshRecordLogsJNI(long handle);
	private native int GetRecordDateListJNI(long handle);
	private native int GetScheduleLogsJNI(long handle, NpDateTime timeStamp);
	private native int GetRecordLogsJNI(long handle, NpDateTime timeStamp);
	private native int GetRecordLogsExtJNI(long handle, NpDateTime timeStamp);
	/**
	 * Takes the ids split into parallel central and local arrays, as GetSequencedRecord builds
	 * them.
	 */
	private native int GetSequencedRecordJNI(long handle, NpDateTime start, NpDateTime end, int[] cam_id, int[] local_id);
	private native int GetEventLogsJNI(long handle, NpDateTime startTime, NpDateTime endTime);
	private native int GetMaxDurationDayJNI(long handle);
	private native int GetBackupFileSizeJNI(long handle,
	                                  NpDateTime start,
	                                  NpDateTime end,
	                                  int[] device_central_id,
	                                  int[] device_local_id,
	                                  boolean include_playback_file);
	private native int GetSequencedBackupFileSizeJNI( long handle,
									long stSession,
									NpDateTime start,
									NpDateTime end,
	                                int[] device_central_id,
	                                int[] device_local_id,
	                                NpSequencedRecord[] backup_record,
	                                boolean include_playback_file);
	private native int BackupInitialJNI(long handle,
	                               NpDateTime start,
	                               NpDateTime end,
	                               int[] device_central_id,
	                               int[] device_local_id,
	                               boolean backup_event_log,
	                               boolean backup_counter_log,
	                               boolean backup_system_log,
	                               boolean backup_pos_record,
	                               boolean backup_playback_file
	                              );
	private native int BackupSequencedInitialJNI(long handle,
	                                          long stSession,
	                                          NpDateTime start,
	                                          NpDateTime end,
	                                          int[] device_central_id,
	                                          int[] device_local_id,
	                                          NpSequencedRecord[] backup_record,
	                                          boolean backup_event_log,
	                                          boolean backup_counter_log,
	                                          boolean backup_system_log,
	                                          boolean backup_pos_record,
	                                          boolean backup_playback_file
	                                         );
	/**
	 * Needs the worker handle stored in NpBackupWorkerInfo as well as the SDK handle.
	 */
	private native int BackupUninitJNI(long handle, long backupWorker);
	private native int BackupSetBackupDestinationDirJNI(long backuper, String destination);
	private native int BackupStartJNI(long backuper);
	private native int BackupPauseJNI(long backuper);
	private native int BackupResumeJNI(long backuper);
	private native int BackupAbortJNI(long backuper);
	private native int BackupGetBackupFileItemListJNI(long backuper);
	
	
	// helper function
	private static void loadLibraryInternal(String name) {
        // Stays false unless the applet launcher path succeeds, so every other path ends in
        // System.loadLibrary.
        boolean loaded = false;
        String launcher = System.getProperty("sun.jnlp.applet.launcher");
        // Boolean.valueOf is true only for the text "true" in any case, so a missing property
        // (null) or any other value skips the launcher path.
        boolean runningInJnlpAppletLauncher = Boolean.valueOf(launcher).booleanValue();
        if (runningInJnlpAppletLauncher) {
            try {
                // The launcher class is reached by reflection, so this class compiles and runs
                // without it, and its static loadLibrary is invoked with a null receiver.
                final Class<?> launcherClass =  Class.forName("org.jdesktop.applet.util.JNLPAppletLauncher");
                Method loadLibraryMethod = launcherClass.getDeclaredMethod("loadLibrary", String.class);
                loadLibraryMethod.invoke(null, name);
                loaded = true;
            }catch (ClassNotFoundException ex) {
                // A missing launcher class is not fatal: the messages go to stderr and loading
                // falls through to System.loadLibrary.
                System.err.println("loadLibrary(" + name +")");
                System.err.println(ex);
                System.err.println("Attempting to use System.loadLibrary instead");
            }catch (Exception ex) {
                Throwable t = ex;
                // Unwraps InvocationTargetException so the exception thrown inside the launcher's
                // loadLibrary is what gets rethrown.
                if (t instanceof InvocationTargetException) {
                    t = ((InvocationTargetException)t).getTargetException();
                }
                // Errors and runtime exceptions from the launcher propagate unchanged; because
                // they are not Exceptions caught by the static block, an Error stops class
                // initialisation.
                if (t instanceof Error) {
                    throw (Error) t;
                }
                if (t instanceof RuntimeException) {
                    throw (RuntimeException) t;
                }

                // A checked exception becomes an UnsatisfiedLinkError that keeps the original as
                // its cause, matching what System.loadLibrary throws when loading fails.
                UnsatisfiedLinkError e = new UnsatisfiedLinkError();
                e.initCause(ex);
                throw e;
            }
        }
        // Reached when the launcher is not in use or its class was not found.
        if (!loaded) {
            System.loadLibrary(name);
        }
	}

}
