/*
 * Carries a playback state that starts as STOP; each enum constant has a fixed integer code (STOP
 * 0, PASUE 1, RUNNING 2), which GetCode returns.
 */
package com.ralleto.sdk;

public class NpPlayerState {

	public void setType(NpPlayerStateType value) { type = value; }
	public NpPlayerStateType getType() { return type; }
	private NpPlayerStateType type = NpPlayerStateType.STOP;
	
	/**
	 * The state of playback playerstate
	 *
	 */
	public enum NpPlayerStateType {
		STOP(0), PASUE(1), RUNNING(2);
		
		NpPlayerStateType(int value)
		{
			this.code = value;
		}
		
		public int GetCode()
		{
			return code;
		}
		
		private int code = 0;
	}
}
