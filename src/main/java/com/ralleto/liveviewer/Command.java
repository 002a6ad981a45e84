/*
 * Describes one camera control request: an integer code from the constants below plus an optional,
 * ordered list of string parameters. It also maps a code to its display name.
 */
package com.ralleto.liveviewer;

import java.util.Vector;

public class Command {
	public final static int TILE_UP = 1;
	public final static int TILE_DOWN = 2;
	public final static int PAN_LEFT = 3;
	public final static int PAN_RIGHT = 4;
	public final static int UP_RIGHT = 5;
	public final static int UP_LEFT = 6;
	public final static int DOWN_LEFT = 7;
	public final static int DOWN_RIGHT = 8;
	public final static int ZOOM_TELE = 9;
	public final static int ZOOM_WIDE = 10;
	public final static int HOME = 11;
	public final static int PAN_STOP = 12;
	public final static int TILE_STOP = 13;
	public final static int PAN_TILE_STOP = 14;
	public final static int ZOOM_STOP = 15;
	
	public final static int PRESET_GO = 101;
	public final static int QUERY_PRESET = 201;
	public final static int UPDATEDIO = 301;
	
	private int control;

	/**
	 * Created on the first addParam call; while it stays null the command has zero parameters.
	 */
	private Vector params;

	public Command(int control) {
		this.control = control;
	}

	public int getControl() {
		return control;
	}

	public int getParamSize() {
		return (params == null) ? 0 : params.size();
	}
	
	/**
	 * Returns null when no parameter was ever added. Otherwise an index outside
	 * 0..getParamSize()-1 makes Vector.elementAt throw ArrayIndexOutOfBoundsException. The cast
	 * holds because addParam only stores Strings.
	 */
	public String getParam(int index) {
		return (params == null) ? null : (String)params.elementAt(index);	
	}
	
	public void addParam(String arg) {
		if (params == null)
			params = new Vector();
		params.addElement(arg);
	}
	/**
	 * Chained conditionals test each code in turn. QUERY_PRESET, UPDATEDIO and any unlisted code
	 * all fall through to the same empty string, so callers cannot tell them apart by name.
	 */
	public static String controlString(int control)
	{
		return (control==TILE_UP)?"TiltUp" :
			(control==TILE_DOWN)?"TiltDown" :
			(control==PAN_LEFT)?"PanLeft" :
			(control==PAN_RIGHT)?"PanRight" :
			(control==UP_RIGHT)?"UpRight" :
			(control==UP_LEFT)?"UpLeft" :
			(control==DOWN_LEFT)?"DownLeft" :
			(control==DOWN_RIGHT)?"DownRight" :
			(control==ZOOM_TELE)?"ZoomTele" :
			(control==ZOOM_WIDE)?"ZoomWide" :
			(control==HOME)?"Home" :
			(control==PAN_STOP)?"PanStop" :
			(control==TILE_STOP)?"TiltStop" :
			(control==PAN_TILE_STOP)?"TiltPanStop" :
			(control==ZOOM_STOP)?"ZoomStop" :
			(control==PRESET_GO)?"PresetGo" :
				"";
	}
}
