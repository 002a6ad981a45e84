/*
 * Wraps one native connection handle and forwards requests to JniInterface, mostly returning its
 * integer result code unchanged. The requests cover device lists, server details, PTZ movement,
 * presets and patrols, digital I/O, push registration, playback logs, backup and two-way audio.
 * ConnectServer and ConnectServerLite hand the NpHandle object itself to the native layer, while
 * most other methods pass that handle's current value. The class keeps its own state only for the
 * two event subscriptions, each under its own lock, and runs patrol reads and writes under a third
 * lock. The player and backup-worker factories return null when native initialization reports a
 * nonzero result.
 */
package com.ralleto.sdk;

import static com.ralleto.sdk.JniInterface.PTZ_FocusFar;
import static com.ralleto.sdk.JniInterface.PTZ_FocusNear;
import static com.ralleto.sdk.JniInterface.PTZ_NoFocus;
import static com.ralleto.sdk.JniInterface.PTZ_NoPane;
import static com.ralleto.sdk.JniInterface.PTZ_NoTilt;
import static com.ralleto.sdk.JniInterface.PTZ_NoZoom;
import static com.ralleto.sdk.JniInterface.PTZ_PaneLeft;
import static com.ralleto.sdk.JniInterface.PTZ_PaneRight;
import static com.ralleto.sdk.JniInterface.PTZ_TiltDown;
import static com.ralleto.sdk.JniInterface.PTZ_TiltUp;
import static com.ralleto.sdk.JniInterface.PTZ_ZoomIn;
import static com.ralleto.sdk.JniInterface.PTZ_ZoomOut;

import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class ServerManager {
    /**
     * Native bridge passed to every player and backup worker this class creates, so all of them
     * share this one JniInterface instance.
     */
    private JniInterface m_Protocol = null;
    /**
     * Handle object: the two connect methods and DisconnectServer receive the object itself, while
     * the other requests pass getValue() as read at call time.
     */
    private NpHandle m_Handle = null;
    /**
     * Standard event session; it is set only after an EventSubscribe call that returned 0, and
     * UnsubscribeEvent resets it to null.
     */
    private NpEventSession m_EvtSesion = null;
    /**
     * Lock guarding every read and write of m_EvtSesion in SubscribeEvent and UnsubscribeEvent.
     */
    private Object m_EvtSesionCS = null;
    /**
     * Extended event session, handled like m_EvtSesion but only by SubscribeEventExt and
     * UnsubscribeEventExt under m_event_ext_cs.
     */
    private NpEventSession m_event_session_ext;
    private Object m_event_ext_cs = new Object();
    /**
     * Serializes GetPTZPatrolInfo and SetPTZPatrolInfo within this instance; it is held for one
     * call at a time, never across a read followed by a write.
     */
    private Object m_patrol_lock = new Object();
    
    /**
     * Server kinds sent to the native connect calls as their code, which runs 1, 2, 3, 5. Callers
     * must use GetCode() rather than ordinal(): for CRYSTAL, ordinal() gives 3 but the code is 5.
     */
    public enum NpServerType{
        MAINCONSOLE_LIVEVIEWER(1),
        MAINCONSOLE_PLAYBACK(2),
        TITAN(3),
        CRYSTAL(5);
        private int code;
        private NpServerType(int value)
        {
            code = value;
        }
        public int GetCode(){
            return code;
        }
    }
    
    /**
     * Builds the bridge and a new handle object without making any connect call; both event locks
     * exist from here on, so synchronizing on them never meets null.
     */
    public ServerManager()
    {
        m_Protocol = new JniInterface();
        m_Handle = new NpHandle();
        m_EvtSesion = null;
        m_EvtSesionCS = new Object();
    }

    /**
     * Passes the handle object rather than its value, together with the enum's code, and returns
     * the native result as is.
     */
    public int ConnectServer(NpServerType type, String ip, long port, String userName, String passwd){
        return m_Protocol.CreateHandle(m_Handle, type.GetCode(), userName, passwd, ip, port);
    }
    
    /**
     * Same arguments as ConnectServer but through CreateLiteHandle; the Update methods below call
     * the native LiteHandle functions with this same handle's value.
     */
    public int ConnectServerLite (NpServerType type, String ip, long port, String userName, String passwd){
        return m_Protocol.CreateLiteHandle(m_Handle, type.GetCode(), userName, passwd, ip, port);
    }
    
    /**
     * Only the handle is destroyed here; m_EvtSesion and m_event_session_ext are not cleared, so
     * the unsubscribe methods still see any sessions created earlier.
     */
    public int DisconnectServer(){
        return m_Protocol.DestroyHandle(m_Handle);
    }
    
    /**
     * The three overloads pick the native call by argument type. NpDeviceGroup uses GetDeviceList
     * and NpDeviceGroupExt uses GetDeviceListExt; adding a server id uses GetDeviceListFromServer,
     * which takes the id before the group.
     */
    public int GetCameraDeviceList(NpDeviceGroup group){
        return m_Protocol.GetDeviceList(m_Handle.getValue(), group);
    }

    public int GetCameraDeviceList (NpDeviceGroupExt group) {
        return m_Protocol.GetDeviceListExt(m_Handle.getValue(), group);
    }

    public int GetCameraDeviceList(NpDeviceGroupExt group, NpIDExt server_id) {
        return m_Protocol.GetDeviceListFromServer(m_Handle.getValue(), server_id, group);
    }

    /**
     * The order comes back through the AtomicReference, because the int return carries only the
     * result code.
     */
    public int GetDeviceOrder (AtomicReference<Integer> order, NpIDExt id) {
        return m_Protocol.GetDeviceOrder(order, m_Handle.getValue(), id);
    }
    
    public int GetServerInfo(NpServerInfo info){
    	return m_Protocol.GetServerInfo(m_Handle.getValue(), info);
    }
    
    public int GetRecordingServerList(NpServerList list) {
        return m_Protocol.GetServerList(m_Handle.getValue(), list);
    }

    /**
     * The caller's StringBuilder receives the identification text; the return value is the result
     * code.
     */
    public int GetServerIdentification(StringBuilder Identification){
        return m_Protocol.GetServerIdentification(m_Handle.getValue(), Identification);
    }

    public int GetMetadataSourceList (List<NpMetadataSource> list) {
        return m_Protocol.GetMetadataSourceList(m_Handle.getValue(), list);
    }

    /**
     * The id-array forms limit the refresh to the listed devices of one server; UpdateIODeviceInfo
     * and UpdateProfileInfo take no id and pass only the handle value.
     */
    public int UpdateDeviceInfo(NpIDExt server_id, NpIDExt[] device_id){
        return m_Protocol.LiteHandleUpdateDeviceInfo(m_Handle.getValue(), server_id, device_id);
    }

    public int UpdateDeviceStatus(NpIDExt server_id, NpIDExt[] device_id){
        return m_Protocol.LiteHandleUpdateDeviceStatus(m_Handle.getValue(), server_id, device_id);
    }

    public int UpdateAudioInfo(NpID id){
        return m_Protocol.LiteHandleUpdateAudioInfo(m_Handle.getValue(), id);
    }

    public int UpdateIODeviceInfo(){
        return m_Protocol.LiteHandleUpdateIODeviceInfo(m_Handle.getValue());
    }

    public int UpdateProfileInfo(){
        return m_Protocol.LiteHandleUpdateProfileInfo(m_Handle.getValue());
    }

    public int UpdateDevicePTZInfo(NpID id){
        return m_Protocol.LiteHandleUpdateDevicePTZInfo(m_Handle.getValue(), id);
    }

    /**
     * Registers handler for events on the current connection; the whole check, call and store run
     * under m_EvtSesionCS, so concurrent subscribe and unsubscribe calls see one consistent
     * m_EvtSesion.
     */
    public int SubscribeEvent(EventHandle handler){
        synchronized (m_EvtSesionCS) {
            int ret = NpDefine.RESULT_FAILED;
            // With a session already present, no native call is made and RESULT_FAILED is
            // returned, leaving the existing subscription and its handler in place.
            if (m_EvtSesion == null) {
                NpEventSession evtSession = new NpEventSession();
                ret = m_Protocol.EventSubscribe(m_Handle.getValue(), evtSession, handler);
                // Only a 0 result keeps the new session; any other code leaves m_EvtSesion null,
                // so a later call can try again.
                if (ret == 0) {
                    m_EvtSesion = evtSession;
                }
            }
            return ret;
        }
    }

    /**
     * Same rules as SubscribeEvent for an EventHandleExt, but with a separate session field and
     * lock, so the standard and extended subscriptions can both be active and neither blocks the
     * other.
     */
    public int SubscribeEventExt(EventHandleExt handler){

        synchronized (m_event_ext_cs) {
            int ret = NpDefine.RESULT_FAILED;
            if (m_event_session_ext == null) {
                NpEventSession session = new NpEventSession();
                ret = m_Protocol.EventSubscribeExt(m_Handle.getValue(), session, handler);
                if (ret == 0) {
                    m_event_session_ext = session;
                }
            }
            return ret;
        }
    }

    /**
     * Unsubscribes by the session's own handle value rather than the connection handle; with no
     * session it returns RESULT_FAILED and makes no native call.
     */
    public int UnsubscribeEvent(){
        synchronized (m_EvtSesionCS) {
            int ret = NpDefine.RESULT_FAILED;
            if (m_EvtSesion != null) {
                ret = m_Protocol.EventUnsubscribe(m_EvtSesion.m_handleValue);
                // The session is dropped even when EventUnsubscribe returns an error, so once this
                // runs with a session present, SubscribeEvent can create a new one.
                m_EvtSesion = null;
            }
            return ret;
        }
    }

    /**
     * Same rules as UnsubscribeEvent, applied to the extended session under m_event_ext_cs.
     */
    public int UnsubscribeEventExt(){

        synchronized (m_event_ext_cs) {
            int ret = NpDefine.RESULT_FAILED;
            if (m_event_session_ext != null) {
                ret = m_Protocol.EventUnsubscribeExt(m_event_session_ext.m_handleValue);
                m_event_session_ext = null;
            }
            return ret;
        }
    }

    /**
     * No metadata session is kept in this class, so every call reaches MetadataSubscribe, and
     * UnsubscribeMetadata passes no handle value at all.
     */
    public int SubscribeMetadata(MetadataHandle handler) {
        return m_Protocol.MetadataSubscribe(m_Handle.getValue(), handler);
    }

    public int UnsubscribeMetadata() {
        return m_Protocol.MetadataUnsubscribe();
    }
    
    /**
     * Each PTZ move turns enable into a native call: true sends ControlPTZ and false sends
     * ControlPTZStop, both with the same pan, tilt, zoom and focus arguments, so a stop carries
     * the same direction as its start. Here pan is left and the other three axes are at their No
     * values.
     */
    public int PTZLeft(NpID ptzID, boolean enable){
        int ret;
        if (enable){
            ret = m_Protocol.ControlPTZ(m_Handle.getValue(), ptzID, PTZ_PaneLeft, PTZ_NoTilt, PTZ_NoZoom, PTZ_NoFocus);
        } else {
            ret = m_Protocol.ControlPTZStop(m_Handle.getValue(), ptzID, PTZ_PaneLeft, PTZ_NoTilt, PTZ_NoZoom, PTZ_NoFocus);
        }
        return ret;
    }

    /**
     * NpIDExt form of the same move. Every PTZ method from here through PTZFocusFar comes as an
     * NpID and NpIDExt pair with identical native arguments.
     */
    public int PTZLeft(NpIDExt ptzID, boolean enable){
        int ret;
        if (enable){
            ret = m_Protocol.ControlPTZ(m_Handle.getValue(), ptzID, PTZ_PaneLeft, PTZ_NoTilt, PTZ_NoZoom, PTZ_NoFocus);
        } else {
            ret = m_Protocol.ControlPTZStop(m_Handle.getValue(), ptzID, PTZ_PaneLeft, PTZ_NoTilt, PTZ_NoZoom, PTZ_NoFocus);
        }
        return ret;
    }
    
    public int PTZRight(NpID ptzID, boolean enable){
        int ret;
        if (enable){
            ret = m_Protocol.ControlPTZ(m_Handle.getValue(), ptzID, PTZ_PaneRight, PTZ_NoTilt, PTZ_NoZoom, PTZ_NoFocus);
        } else {
            ret = m_Protocol.ControlPTZStop(m_Handle.getValue(), ptzID, PTZ_PaneRight, PTZ_NoTilt, PTZ_NoZoom, PTZ_NoFocus);
        }
        return ret;
    }

    public int PTZRight(NpIDExt ptzID, boolean enable){
        int ret;
        if (enable){
            ret = m_Protocol.ControlPTZ(m_Handle.getValue(), ptzID, PTZ_PaneRight, PTZ_NoTilt, PTZ_NoZoom, PTZ_NoFocus);
        } else {
            ret = m_Protocol.ControlPTZStop(m_Handle.getValue(), ptzID, PTZ_PaneRight, PTZ_NoTilt, PTZ_NoZoom, PTZ_NoFocus);
        }
        return ret;
    }
    
    public int PTZUp(NpID ptzID, boolean enable){
        int ret;
        if (enable){
            ret = m_Protocol.ControlPTZ(m_Handle.getValue(), ptzID, PTZ_NoPane, PTZ_TiltUp, PTZ_NoZoom, PTZ_NoFocus);
        } else {
            ret = m_Protocol.ControlPTZStop(m_Handle.getValue(), ptzID, PTZ_NoPane, PTZ_TiltUp, PTZ_NoZoom, PTZ_NoFocus);
        }
        return ret;
    }

    public int PTZUp(NpIDExt ptzID, boolean enable){
        int ret;
        if (enable){
            ret = m_Protocol.ControlPTZ(m_Handle.getValue(), ptzID, PTZ_NoPane, PTZ_TiltUp, PTZ_NoZoom, PTZ_NoFocus);
        } else {
            ret = m_Protocol.ControlPTZStop(m_Handle.getValue(), ptzID, PTZ_NoPane, PTZ_TiltUp, PTZ_NoZoom, PTZ_NoFocus);
        }
        return ret;
    }
    
    public int PTZDown(NpID ptzID, boolean enable){
        int ret;
        if (enable){
            ret = m_Protocol.ControlPTZ(m_Handle.getValue(), ptzID, PTZ_NoPane, PTZ_TiltDown, PTZ_NoZoom, PTZ_NoFocus);
        } else {
            ret = m_Protocol.ControlPTZStop(m_Handle.getValue(), ptzID, PTZ_NoPane, PTZ_TiltDown, PTZ_NoZoom, PTZ_NoFocus);
        }
        return ret;
    }

    public int PTZDown(NpIDExt ptzID, boolean enable){
        int ret;
        if (enable){
            ret = m_Protocol.ControlPTZ(m_Handle.getValue(), ptzID, PTZ_NoPane, PTZ_TiltDown, PTZ_NoZoom, PTZ_NoFocus);
        } else {
            ret = m_Protocol.ControlPTZStop(m_Handle.getValue(), ptzID, PTZ_NoPane, PTZ_TiltDown, PTZ_NoZoom, PTZ_NoFocus);
        }
        return ret;
    }
    
    /**
     * Diagonals set two axes in one call, here PTZ_PaneLeft with PTZ_TiltDown, while zoom and
     * focus stay at their No values.
     */
    public int PTZDownLeft(NpID ptzID, boolean enable){
        int ret;
        if (enable){
            ret = m_Protocol.ControlPTZ(m_Handle.getValue(), ptzID, PTZ_PaneLeft, PTZ_TiltDown, PTZ_NoZoom, PTZ_NoFocus);
        } else {
            ret = m_Protocol.ControlPTZStop(m_Handle.getValue(), ptzID, PTZ_PaneLeft, PTZ_TiltDown, PTZ_NoZoom, PTZ_NoFocus);
        }
        return ret;
    }

    public int PTZDownLeft(NpIDExt ptzID, boolean enable){
        int ret;
        if (enable){
            ret = m_Protocol.ControlPTZ(m_Handle.getValue(), ptzID, PTZ_PaneLeft, PTZ_TiltDown, PTZ_NoZoom, PTZ_NoFocus);
        } else {
            ret = m_Protocol.ControlPTZStop(m_Handle.getValue(), ptzID, PTZ_PaneLeft, PTZ_TiltDown, PTZ_NoZoom, PTZ_NoFocus);
        }
        return ret;
    }
    
    public int PTZDownRight(NpID ptzID, boolean enable){
        int ret;
        if (enable){
            ret = m_Protocol.ControlPTZ(m_Handle.getValue(), ptzID, PTZ_PaneRight, PTZ_TiltDown, PTZ_NoZoom, PTZ_NoFocus);
        } else {
            ret = m_Protocol.ControlPTZStop(m_Handle.getValue(), ptzID, PTZ_PaneRight, PTZ_TiltDown, PTZ_NoZoom, PTZ_NoFocus);
        }
        return ret;
    }

    public int PTZDownRight(NpIDExt ptzID, boolean enable){
        int ret;
        if (enable){
            ret = m_Protocol.ControlPTZ(m_Handle.getValue(), ptzID, PTZ_PaneRight, PTZ_TiltDown, PTZ_NoZoom, PTZ_NoFocus);
        } else {
            ret = m_Protocol.ControlPTZStop(m_Handle.getValue(), ptzID, PTZ_PaneRight, PTZ_TiltDown, PTZ_NoZoom, PTZ_NoFocus);
        }
        return ret;
    }
    
    public int PTZUpLeft(NpID ptzID, boolean enable){
        int ret;
        if (enable){
            ret = m_Protocol.ControlPTZ(m_Handle.getValue(), ptzID, PTZ_PaneLeft, PTZ_TiltUp, PTZ_NoZoom, PTZ_NoFocus);
        } else {
            ret = m_Protocol.ControlPTZStop(m_Handle.getValue(), ptzID, PTZ_PaneLeft, PTZ_TiltUp, PTZ_NoZoom, PTZ_NoFocus);
        }
        return ret;
    }

    public int PTZUpLeft(NpIDExt ptzID, boolean enable){
        int ret;
        if (enable){
            ret = m_Protocol.ControlPTZ(m_Handle.getValue(), ptzID, PTZ_PaneLeft, PTZ_TiltUp, PTZ_NoZoom, PTZ_NoFocus);
        } else {
            ret = m_Protocol.ControlPTZStop(m_Handle.getValue(), ptzID, PTZ_PaneLeft, PTZ_TiltUp, PTZ_NoZoom, PTZ_NoFocus);
        }
        return ret;
    }
    
    public int PTZUpRight(NpID ptzID, boolean enable){
        int ret;
        if (enable){
            ret = m_Protocol.ControlPTZ(m_Handle.getValue(), ptzID, PTZ_PaneRight, PTZ_TiltUp, PTZ_NoZoom, PTZ_NoFocus);
        } else {
            ret = m_Protocol.ControlPTZStop(m_Handle.getValue(), ptzID, PTZ_PaneRight, PTZ_TiltUp, PTZ_NoZoom, PTZ_NoFocus);
        }
        return ret;
    }

    public int PTZUpRight(NpIDExt ptzID, boolean enable){
        int ret;
        if (enable){
            ret = m_Protocol.ControlPTZ(m_Handle.getValue(), ptzID, PTZ_PaneRight, PTZ_TiltUp, PTZ_NoZoom, PTZ_NoFocus);
        } else {
            ret = m_Protocol.ControlPTZStop(m_Handle.getValue(), ptzID, PTZ_PaneRight, PTZ_TiltUp, PTZ_NoZoom, PTZ_NoFocus);
        }
        return ret;
    }
    
    /**
     * Home has no start or stop form; only the handle value and the id are sent.
     */
    public int PTZHome(NpID ptzID){
        return m_Protocol.ControlPTZHome(m_Handle.getValue(), ptzID);
    }

    public int PTZHome(NpIDExt ptzID){
        return m_Protocol.ControlPTZHome(m_Handle.getValue(), ptzID);
    }
    
    /**
     * Tele maps to PTZ_ZoomIn and Wide, further down, to PTZ_ZoomOut; pan, tilt and focus stay at
     * their No values.
     */
    public int PTZZoomTele(NpID ptzID, boolean enable){
        int ret;
        if (enable){
            ret = m_Protocol.ControlPTZ(m_Handle.getValue(), ptzID, PTZ_NoPane, PTZ_NoTilt, PTZ_ZoomIn, PTZ_NoFocus);
        } else {
            ret = m_Protocol.ControlPTZStop(m_Handle.getValue(), ptzID, PTZ_NoPane, PTZ_NoTilt, PTZ_ZoomIn, PTZ_NoFocus);
        }
        return ret;
    }

    public int PTZZoomTele(NpIDExt ptzID, boolean enable){
        int ret;
        if (enable){
            ret = m_Protocol.ControlPTZ(m_Handle.getValue(), ptzID, PTZ_NoPane, PTZ_NoTilt, PTZ_ZoomIn, PTZ_NoFocus);
        } else {
            ret = m_Protocol.ControlPTZStop(m_Handle.getValue(), ptzID, PTZ_NoPane, PTZ_NoTilt, PTZ_ZoomIn, PTZ_NoFocus);
        }
        return ret;
    }
    
    public int PTZZoomWide(NpID ptzID, boolean enable){
        int ret;
        if (enable){
            ret = m_Protocol.ControlPTZ(m_Handle.getValue(), ptzID, PTZ_NoPane, PTZ_NoTilt, PTZ_ZoomOut, PTZ_NoFocus);
        } else {
            ret = m_Protocol.ControlPTZStop(m_Handle.getValue(), ptzID, PTZ_NoPane, PTZ_NoTilt, PTZ_ZoomOut, PTZ_NoFocus);
        }
        return ret;
    }

    public int PTZZoomWide(NpIDExt ptzID, boolean enable){
        int ret;
        if (enable){
            ret = m_Protocol.ControlPTZ(m_Handle.getValue(), ptzID, PTZ_NoPane, PTZ_NoTilt, PTZ_ZoomOut, PTZ_NoFocus);
        } else {
            ret = m_Protocol.ControlPTZStop(m_Handle.getValue(), ptzID, PTZ_NoPane, PTZ_NoTilt, PTZ_ZoomOut, PTZ_NoFocus);
        }
        return ret;
    }
    
    /**
     * The focus methods move only the focus axis: near uses PTZ_FocusNear and far uses
     * PTZ_FocusFar.
     */
    public int PTZFocusNear(NpID ptzID, boolean enable){
        int ret;
        if (enable){
            ret = m_Protocol.ControlPTZ(m_Handle.getValue(), ptzID, PTZ_NoPane, PTZ_NoTilt, PTZ_NoZoom, PTZ_FocusNear);
        } else {
            ret = m_Protocol.ControlPTZStop(m_Handle.getValue(), ptzID, PTZ_NoPane, PTZ_NoTilt, PTZ_NoZoom, PTZ_FocusNear);
        }
        return ret;
    }

    public int PTZFocusNear(NpIDExt ptzID, boolean enable){
        int ret;
        if (enable){
            ret = m_Protocol.ControlPTZ(m_Handle.getValue(), ptzID, PTZ_NoPane, PTZ_NoTilt, PTZ_NoZoom, PTZ_FocusNear);
        } else {
            ret = m_Protocol.ControlPTZStop(m_Handle.getValue(), ptzID, PTZ_NoPane, PTZ_NoTilt, PTZ_NoZoom, PTZ_FocusNear);
        }
        return ret;
    }
    
    public int PTZFocusFar(NpID ptzID, boolean enable){
        int ret;
        if (enable){
            ret = m_Protocol.ControlPTZ(m_Handle.getValue(), ptzID, PTZ_NoPane, PTZ_NoTilt, PTZ_NoZoom, PTZ_FocusFar);
        } else {
            ret = m_Protocol.ControlPTZStop(m_Handle.getValue(), ptzID, PTZ_NoPane, PTZ_NoTilt, PTZ_NoZoom, PTZ_FocusFar);
        }
        return ret;
    }

    public int PTZFocusFar(NpIDExt ptzID, boolean enable){
        int ret;
        if (enable){
            ret = m_Protocol.ControlPTZ(m_Handle.getValue(), ptzID, PTZ_NoPane, PTZ_NoTilt, PTZ_NoZoom, PTZ_FocusFar);
        } else {
            ret = m_Protocol.ControlPTZStop(m_Handle.getValue(), ptzID, PTZ_NoPane, PTZ_NoTilt, PTZ_NoZoom, PTZ_FocusFar);
        }
        return ret;
    }

    /**
     * is_on is forwarded as an int without any range check; the NpIDExt overload goes to
     * ControlDigitalOutputExt instead.
     */
    public int ControlDigitalOutput(NpID io_id, int is_on){
        return m_Protocol.ControlDigitalOutput(m_Handle.getValue(), io_id, is_on);
    }

    public int ControlDigitalOutput(NpIDExt io_id, int is_on) {
        return m_Protocol.ControlDigitalOutputExt(m_Handle.getValue(), io_id, is_on);
    }
    
    /**
     * Both capability queries fill the caller's object, and each exists only for NpID.
     */
    public int GetDeviceCapability(NpID camID, NpDeviceCapability deviceCapability){
        return m_Protocol.GetDeviceCapability(m_Handle.getValue(), camID, deviceCapability);
    }
    
    public int GetPTZCapability(NpID camID, NpPTZCapability ptzCapability){
    	return m_Protocol.GetPTZCapability(m_Handle.getValue(), camID, ptzCapability);
    }
    
    public int GetDIOStatus(NpID io_id, NpDIOStatus status){
        return m_Protocol.GetDIOStatus(m_Handle.getValue(), io_id, status);
    }

    public int GetDIOStatus(NpIDExt io_id, NpDIOStatus status){
        return m_Protocol.GetDIOStatus(m_Handle.getValue(), io_id, status);
    }

    /**
     * The privilege comes back through the AtomicReference<Long>; both overloads call the same
     * native method name.
     */
    public int GetDOPrivilege(NpID io_id, AtomicReference<Long> privilege){
        return m_Protocol.GetDOPrivilege(m_Handle.getValue(), io_id, privilege);
    }

    public int GetDOPrivilege(NpIDExt io_id, AtomicReference<Long> privilege) {
        return m_Protocol.GetDOPrivilege(m_Handle.getValue(), io_id, privilege);
    }

    /**
     * The push-notification calls send the device id, name and token with the handle value. Check
     * also fills status, while Register and UnReg return only the result code.
     */
    public int CheckPushNotificationReg(String device_id, String device_name, String device_token, NpPNStatus status) {
        return m_Protocol.CheckPushNotificationReg(m_Handle.getValue(), device_id, device_name, device_token, status);
    }

    public int RegisterPushNotification(String device_id, String device_name, String device_token){
        return m_Protocol.RegisterPushNotification(m_Handle.getValue(), device_id, device_name, device_token);
    }

    public int UnRegPushNotification(String device_id, String device_name, String device_token){
        return m_Protocol.UnRegPushNotification(m_Handle.getValue(), device_id, device_name, device_token);
    }

    /**
     * The two image helpers pass no handle value, so unlike the requests above they do not refer
     * to the connection.
     */
    public int SaveSnapShotImage(String filename, byte[] buffer, int len, int width, int height){
        return m_Protocol.SaveSnapShotImage(filename, buffer, len, width, height);
    }

    public int AddImageWaterMark(String filename, NpDateTime time, String cameraname){
        return m_Protocol.AddImageWaterMark(filename, time, cameraname);
    }
    
    /**
     * Creates a player on the shared bridge and initializes it with the handle value; a nonzero
     * init result makes this return null, so callers must check for null before use.
     */
    public LiveViewPlayer CreateLiveViewPlayer(){
        LiveViewPlayer lvPlayer = new LiveViewPlayer(m_Protocol);
        int ret = lvPlayer.initPlayer(m_Handle.getValue());
        if (ret != 0)
            lvPlayer = null;
        return lvPlayer;
    }
    
    /**
     * lvPlayer must not be null; passing a failed CreateLiveViewPlayer result here throws
     * NullPointerException.
     */
    public void DestroyLiveViewPlayer(LiveViewPlayer lvPlayer){
        lvPlayer.DestroyPlayer();
    }
    
    /**
     * The NpID and NpIDExt forms call different natives, GetProfiles and GetProfilesExt; both
     * receive their profiles through the caller's list.
     */
    public int GetProfiles(List<NpDefine.NpStreamProfile> profiles, NpID id){
    	return m_Protocol.GetProfiles(profiles, m_Handle.getValue(), id);
    }

    public int GetProfiles (List<NpDefine.NpStreamProfile> profiles, NpIDExt id) {
        return m_Protocol.GetProfilesExt(profiles, m_Handle.getValue(), id);
    }
    
    public int GetPTZPreset(NpPTZPresetList presets, NpID id){
    	return m_Protocol.GetPTZPreset(presets, m_Handle.getValue(), id);
    }

    public int GetPTZPreset (NpPTZPresetList presets, NpIDExt id) {
        return m_Protocol.GetPTZPreset(presets, m_Handle.getValue(), id);
    }
    
    /**
     * The preset type comes back in the passed NpPTZPresetType, and there is no NpIDExt form.
     */
    public int GetPTZPresetType(NpPTZPresetType type, NpID id)
    {
        return m_Protocol.GetPTZPresetType(type, m_Handle.getValue(), id);
    }
    
    /**
     * Sensor profiles come back through the caller's list; only an NpID form exists.
     */
    public int GetSensorProfile(List<NpSensorProfile> profiles, NpID id){
    	return m_Protocol.GetSensorProfile(profiles, m_Handle.getValue(), id);
    }
    
    /**
     * Runs under m_patrol_lock, so this read cannot overlap a SetPTZPatrolInfo on the same
     * instance.
     */
    public int GetPTZPatrolInfo (NpPTZPatrol info ,NpID id){
        synchronized (m_patrol_lock) {
            return m_Protocol.GetPTZPatrolInfo(info, m_Handle.getValue(), id);
        }
    }
    
    /**
     * Writes info under the same lock as the read; the caller's object is sent as given.
     */
    public int SetPTZPatrolInfo (NpPTZPatrol info, NpID id){
        synchronized (m_patrol_lock) {
            return m_Protocol.SetPTZPatrolInfo(info, m_Handle.getValue(), id);
        }
    }
    
    /**
     * Tests patrol support by reading the current patrol info and writing the same object straight
     * back. It returns true only when both calls return 0, so a device that answers the read but
     * rejects the write gives false. The lock is taken separately for each call, so another
     * thread's SetPTZPatrolInfo can run between the two.
     */
    public boolean IsSupportPatrol(NpID id){
        boolean is_support = false;
        NpPTZPatrol info = new NpPTZPatrol();
        int get_ret;
        get_ret = GetPTZPatrolInfo(info, id);
        if (get_ret == 0){
            int set_ret;
            set_ret = SetPTZPatrolInfo(info, id);
            if (set_ret == 0){
                is_support = true;
            }
        }
        return is_support;
    }
    
    /**
     * The preset calls send the preset object with the id; PresetGo has both id forms, while
     * PresetSet and PresetClear take only NpID.
     */
    public int PresetGo(NpID id, NpPTZPreset preset)
    {
        return m_Protocol.PresetGo(m_Handle.getValue(), id, preset);
    }
    
    public int PresetSet(NpID id, NpPTZPreset preset)
    {
        return m_Protocol.PresetSet(m_Handle.getValue(), id, preset);
    }

    public int PresetGo(NpIDExt id, NpPTZPreset preset)
    {
        return m_Protocol.PresetGo(m_Handle.getValue(), id, preset);
    }
    
    public int PresetClear(NpID id, NpPTZPreset preset)
    {
        return m_Protocol.PresetClear(m_Handle.getValue(), id, preset);
    }
    
    /**
     * is_enable is forwarded as given; unlike the patrol info calls, this takes no patrol lock.
     */
    public int EnablePatrol(NpID id, boolean is_enable)
    {
        return m_Protocol.EnablePatrol(m_Handle.getValue(), id, is_enable);
    }
    
    /**
     * Same null-on-failure rule as CreateLiveViewPlayer: any nonzero initPlayer result returns
     * null.
     */
    public PlaybackPlayer CreatePlaybackPlayer()
    {
    	PlaybackPlayer player = new PlaybackPlayer(m_Protocol);
    	int result = player.initPlayer(m_Handle.getValue());
    	if (result != 0)
    	{
    		player = null;
    	}
    	return player;
    }
    
    /**
     * player must not be null; unlike DestroyPlaybackBackupWorker, no handle value is passed here.
     */
    public void DestroyPlaybackPlayer(PlaybackPlayer player)
    {
    	player.destroyPlayer();
    }
    
    /**
     * Asks the native side to refresh the record logs; no list is involved and only the result
     * code is returned.
     */
    public int refreahRecordLogs()
    {
    	return m_Protocol.RefreshRecordLogs(m_Handle.getValue());
    }
    
    /**
     * Each log query below hands the caller's list to the native call and returns the result code.
     * getScheduleLogs, getRecordLogs and getRecordLogsExt take one NpDateTime; getSequencedRecord
     * and getEventLogs take a start and an end.
     */
    public int getRecordDateList(List<Date> list)
    {
    	return m_Protocol.GetRecordDateList(m_Handle.getValue(), list);
    }
    
    public int getScheduleLogs(NpDateTime dateTime, List<NpScheduleLog> list)
    {
    	return m_Protocol.GetScheduleLogs(m_Handle.getValue(), dateTime, list);
    }
    
    public int getRecordLogs(NpDateTime dateTime, List<NpRecordLog> list)
    {
    	return m_Protocol.GetRecordLogs(m_Handle.getValue(), dateTime, list);
    }

    public int getRecordLogsExt(NpDateTime dateTime, List<NpRecordLogExt> list)
    {
        return m_Protocol.GetRecordLogsExt(m_Handle.getValue(), dateTime, list);
    }
    
    /**
     * id is an array, so one call can cover several devices.
     */
    public int getSequencedRecord(NpDateTime start, NpDateTime end, NpID[] id, List<NpSequencedRecord> list)
    {
    	return m_Protocol.GetSequencedRecord(m_Handle.getValue(), start, end, id, list);
    }
    
    public int getEventLogs(NpDateTime start, NpDateTime end, List<NpEventLog> list)
    {
    	return m_Protocol.GetEventLogs(m_Handle.getValue(), start, end, list);
    }

    /**
     * isMetadataLogExceedMaxLimit is a second output beside list; keyWord and usingRe are
     * forwarded unchanged.
     */
    public int getMetadataLog(NpDateTime startTime, NpDateTime endTime, NpID[] metadataDeviceID, String keyWord, boolean usingRe, List<NpMetadataLog> list, AtomicReference<Boolean> isMetadataLogExceedMaxLimit) {
        return m_Protocol.GetMetadataLog(m_Handle.getValue(), startTime, endTime, metadataDeviceID, keyWord, usingRe, list, isMetadataLogExceedMaxLimit);
    }

    /**
     * The day count comes back through the AtomicReference<Integer>.
     */
    public int getMaxDurationDay(AtomicReference<Integer> durationDay) {
        return m_Protocol.GetMaxDurationDay(m_Handle.getValue(), durationDay);
    }
        
    /**
     * Builds the worker with the shared bridge and backupInfo, then init receives the handle value
     * and backupHandler; a nonzero result makes this return null.
     */
    public PlaybackBackupWorker CreatePlaybackBackupWorker(NpBackupWorkerInfo backupInfo, NpBackupHandle backupHandler)
    {
    	PlaybackBackupWorker backuper = new PlaybackBackupWorker(m_Protocol, backupInfo);    	
    	int result = backuper.init(m_Handle.getValue(), backupHandler);
    	if (result != 0)
    	{
    		backuper = null;
    	}
    	return backuper;
    }
    
    /**
     * backuper must not be null; uninit receives the handle value current at this call.
     */
    public void DestroyPlaybackBackupWorker(PlaybackBackupWorker backuper)
    {
    	backuper.uninit(m_Handle.getValue());
    }
    
    /**
     * The native GetBackupFileSize value is returned unchanged as an int.
     */
    public int GetBackupCalculateSize(NpBackupWorkerInfo backupInfo)
    {
    	return m_Protocol.GetBackupFileSize(m_Handle.getValue(), backupInfo);
    }
    
    /**
     * Starts talk to the given id with the chosen audio format; DisableTalk and SendAudioPacket
     * take no id, only the handle value.
     */
    public int EnableTalk(NpID id, NpTalkAudioFormat format)
    {
        return m_Protocol.EnableTalk(m_Handle.getValue(), id, format);
    }
    
    public int DisableTalk()
    {
        return m_Protocol.DisableTalk(m_Handle.getValue());
    }
    
    /**
     * size is forwarded beside buff and is not checked against buff.length.
     */
    public int SendAudioPacket(byte[] buff, int size)
    {
        return m_Protocol.SendAudioPacket(m_Handle.getValue(), buff, size);
    }
    
    /**
     * The native call writes the enabled id into the NpID passed in; the int return is the result
     * code.
     */
    public int GetTalkEnabledID(NpID id){
        return m_Protocol.GetTalkEnabledID(m_Handle.getValue(), id);
    }
}
