/*
 * Shows a paged grid of live camera previews. Fifteen PreviewView children are kept in a pool and
 * placed in rows of three (portrait) or five (landscape), and the current layout type picks a
 * top-left block of them as the grid. previewIndexMap ties each shown view to a camera index, and
 * previewCamMap ties each index to its streaming handle and server. Binding a cell registers the
 * view as camera and packet listener on that server, and unbinding removes those listeners. Layout
 * changes, page moves and camera assignment all rebuild these bindings using the shared page state
 * in Toolkit, and initComponents must fill the pool before the first size change, whose posted
 * runnable builds the grid.
 */
package com.ralleto.platform.android.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.RelativeLayout;

import com.ralleto.liveviewer.RemoteServer;
import com.ralleto.liveviewer.ds.CameraStreamingHandle;
import com.ralleto.liveviewer.ds.NpIDExtSerializable;
import com.ralleto.liveviewer.ds.ServerInfo;
import com.ralleto.liveviewer.event.PacketEvent;
import com.ralleto.platform.android.view.PreviewView;
import com.ralleto.sdk.NpDefine;
import com.ralleto.sdk.NpID;
import com.ralleto.util.Toolkit;
import com.selnobex.surveillance.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * Holds the grid and its camera bindings. grid, previewIndexMap and previewCamMap must stay
 * consistent, because every unbind finds the camera through the view's current entry in
 * previewIndexMap.
 */
public class CameraLayout extends RelativeLayout {

	/**
	 * Direction values use one bit each (UP 1, RIGHT 2, DOWN 4, LEFT 8), so they can be combined;
	 * the GRID_* values reuse some of the same numbers but are a separate set.
	 */
	public static final int DOWN = 0x04;
	/**
	 * Layout types for setCameraLayout and resizeCameraLayout; getViewCount maps them to 2, 3, 4,
	 * 6 and 15 cells per page. In portrait the row and column counts are swapped, so GRID_2X3
	 * becomes 3 rows of 2.
	 */
	public static final int GRID_1X2 = 0x01;
	public static final int GRID_1X3 = 0x02;
	public static final int GRID_2X2 = 0x03;
	public static final int GRID_2X3 = 0x04;
	public static final int GRID_3X5 = 0x05;
	public static final int LEFT = 0x08;
	public static final int RIGHT = 0x02;
	public static final int UP = 0x01;
	/**
	 * Pool row width used when building portrait layouts; MAX_GRID_COL_P and MAX_GRID_COL_L give
	 * the portrait and landscape widths for getNewLocation, matching the rows of three and five
	 * that resetCameraLayout chains.
	 */
	private static final int MAX_GRID_COL = 3;
	private static final int MAX_GRID_COL_L = 5;
	private static final int MAX_GRID_COL_P = 3;
	/**
	 * Shared by all instances and created by the first constructor only; connectEvent's text comes
	 * from the string resources of that first context.
	 */
	private static PacketEvent connectEvent;
	private static PacketEvent noSecondStreamingEvent;
	/**
	 * View size from the last width change; each cell gets an equal integer share of it.
	 */
	private int canvasHeight;
	private int canvasWidth;
	private Timer checkCamTimer;
	/**
	 * Shown cells as [rows][columns]; null until the first layout build, and briefly while a build
	 * replaces it.
	 */
	private PreviewView[][] grid;
	/**
	 * Current layout type; it sets getViewCount and so every page offset and page count.
	 */
	private int gridType;
	/**
	 * Highest camera index in previewCamMap; getTotalPage and nextPage read it.
	 */
	private int maxIndex;
	private PreviewView movablePreviewView = null;
	/**
	 * The fifteen preview views in initComponents order; entry i sits at row i / width, column i %
	 * width of the chained layout.
	 */
	private List<PreviewView> previewPool;
	/**
	 * Shown view to the camera index it currently displays. Unbinding reads this entry, so a new
	 * index may only be stored after the old camera has been detached.
	 */
	private Map<PreviewView, Integer> previewIndexMap;
	/**
	 * Camera index to its streaming handle and server. Keys holding null mean no camera, but they
	 * still count for maxIndex and containsKey.
	 */
	private Map<Integer, Pair<CameraStreamingHandle, RemoteServer>> previewCamMap;

	/**
	 * Sets the type to GRID_2X3 without building anything; the pool stays empty until
	 * initComponents runs.
	 */
	public CameraLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (connectEvent == null)
			connectEvent = new PacketEvent(null, PacketEvent.TEXT, getResources().getString(R.string.msg_connecting));

		if (noSecondStreamingEvent == null)
			noSecondStreamingEvent = new PacketEvent(null, PacketEvent.TEXT, "No 2nd Stream");

		previewPool = new LinkedList<>();
		previewIndexMap = new HashMap<>();
		previewCamMap = new HashMap<>();
		setDefaultLayout(GRID_2X3);

	}

	/**
	 * Must run after the children exist and before the first layout build, because every layout
	 * method reads pool entries 0 to 14. It clears previewCamMap, so earlier camera assignments
	 * are lost, and it leaves previewIndexMap unchanged.
	 */
	public void initComponents() {
		previewPool.clear();
		previewCamMap.clear();
		// Each slot 0 to 14 is seeded with a null pair, so previewCamMap has keys up to 14 before
		// any camera is set.
		PreviewView preview01 = (PreviewView) findViewById(R.id.camera_grid_view01);
		previewPool.add(preview01);
		previewCamMap.put(0, null);
		PreviewView preview02 = (PreviewView) findViewById(R.id.camera_grid_view02);
		previewPool.add(preview02);
		previewCamMap.put(1, null);
		PreviewView preview03 = (PreviewView) findViewById(R.id.camera_grid_view03);
		previewPool.add(preview03);
		previewCamMap.put(2, null);
		PreviewView preview04 = (PreviewView) findViewById(R.id.camera_grid_view04);
		previewPool.add(preview04);
		previewCamMap.put(3, null);
		PreviewView preview05 = (PreviewView) findViewById(R.id.camera_grid_view05);
		previewPool.add(preview05);
		previewCamMap.put(4, null);
		PreviewView preview06 = (PreviewView) findViewById(R.id.camera_grid_view06);
		previewPool.add(preview06);
		previewCamMap.put(5, null);
		PreviewView preview07 = (PreviewView) findViewById(R.id.camera_grid_view07);
		previewPool.add(preview07);
		previewCamMap.put(6, null);
		PreviewView preview08 = (PreviewView) findViewById(R.id.camera_grid_view08);
		previewPool.add(preview08);
		previewCamMap.put(7, null);
		PreviewView preview09 = (PreviewView) findViewById(R.id.camera_grid_view09);
		previewPool.add(preview09);
		previewCamMap.put(8, null);
		PreviewView preview10 = (PreviewView) findViewById(R.id.camera_grid_view10);
		previewPool.add(preview10);
		previewCamMap.put(9, null);
		PreviewView preview11 = (PreviewView) findViewById(R.id.camera_grid_view11);
		previewPool.add(preview11);
		previewCamMap.put(10, null);
		PreviewView preview12 = (PreviewView) findViewById(R.id.camera_grid_view12);
		previewPool.add(preview12);
		previewCamMap.put(11, null);
		PreviewView preview13 = (PreviewView) findViewById(R.id.camera_grid_view13);
		previewPool.add(preview13);
		previewCamMap.put(12, null);
		PreviewView preview14 = (PreviewView) findViewById(R.id.camera_grid_view14);
		previewPool.add(preview14);
		previewCamMap.put(13, null);
		PreviewView preview15 = (PreviewView) findViewById(R.id.camera_grid_view15);
		previewPool.add(preview15);
		previewCamMap.put(14, null);
	}

	/**
	 * Returns the camera index of the view under the given point, or -1.
	 * 
	 * @param x
	 *            here is the X of Moved view
	 * @param y
	 *            here is the Y of Moved view
	 * @return camera index
	 */
	public int getNewLocation(float x, float y) {
		// Pool row width for the current orientation, needed to turn a grid cell into its pool
		// view.
		int _gridX = MAX_GRID_COL_P;
		if (!Toolkit.isPortrait)
			_gridX = MAX_GRID_COL_L;
		// Needs a built grid. It walks cells bottom-right first and rewrites each one from the
		// pool as it goes.
		for (int i = grid.length - 1; i >= 0; i--)
			for (int j = grid[0].length - 1; j >= 0; j--) {
				int index = i * _gridX + j;
				// Cell (i, j) is pool view i * _gridX + j, the view resetCameraLayout placed at
				// row i, column j.
				grid[i][j] = previewPool.get(index);

				Rect frame = new Rect();
				// (1) Get the outer bounded rectangle of specified view
				grid[i][j].getGlobalVisibleRect(frame);
				// (2) Check for inclusion
				if (x > frame.left && frame.right > x && y > frame.top && y < frame.bottom) {
					// The camera index uses the grid's own column count. Example, landscape
					// GRID_2X3 on page 1 of 3: cell (1,2) is pool view 1*5+2 = 7 and camera 1*3+2
					// = 5, and adding 1*6 gives 11.
					int vi = i * grid[0].length + j;
					// Page 0 needs no offset; a pageIndex at or past getTotalPage() gets none
					// either.
					if (Toolkit.pageIndex > 0 && Toolkit.pageIndex < getTotalPage()) {
						vi += Toolkit.pageIndex * getViewCount();
					}
					return vi;
				}
			}
		return -1;
	}

	/**
	 * Marks each shown camera as connecting at the minimum stream profile and skips views with no
	 * mapped camera. It registers no listeners.
	 */
	public void startCameraConnectionCheck() {
		for (Integer ki : previewIndexMap.values()) {
			if (ki == null)
				continue;
			Pair<CameraStreamingHandle, RemoteServer> pair = previewCamMap.get(ki);
			if (pair == null)
				continue;
			pair.first.setCameraStreamProfile(NpDefine.NpStreamProfile.MINIMUM);
			pair.first.setCameraStatus(CameraStreamingHandle.CameraConnecting);
		}
	}

	/**
	 * With disconnect false this does nothing; otherwise it detaches each shown view from its
	 * camera and sets that camera's status, as removeCameraPreview does.
	 */
	public void stopCameraConnectionCheck(boolean disconnect) {
		if (disconnect) {
			for (PreviewView preview : previewIndexMap.keySet()) {
				Integer ki = previewIndexMap.get(preview);
				if (ki == null)
					continue;
				// The pair check only skips views with no camera; removeCameraPreview repeats the
				// same lookup.
				Pair<CameraStreamingHandle, RemoteServer> pair = previewCamMap.get(ki);
				if (pair == null)
					continue;
				removeCameraPreview(preview);
			}
		}
	}

	/**
	 * Pages needed to reach maxIndex, computed as ceil((maxIndex + 1) / cells per page). Example:
	 * maxIndex 13 with GRID_2X3 gives ceil(14 / 6) = 3.
	 */
	public int getTotalPage() {
		return (int) Math.ceil(((float) (maxIndex + 1) / getViewCount()));
	}

	public int getCurrentLayout() {
		return gridType;
	}

	/**
	 * Returns the camera index of the first focused view found in HashMap order, or -1. The search
	 * stops at that view, so a focused view without video yields -1.
	 */
	public int getFocusViewCameraIndex() {
		int cameraIndex = -1;
		for (PreviewView key : previewIndexMap.keySet()) {
			Integer index = previewIndexMap.get(key);
			if (key.hasFocus()) {
				// containsKey is true for the null seeds from initComponents, so hasVideo decides
				// whether a camera is really shown.
				if (previewCamMap.containsKey(index) && key.hasVideo) {
					cameraIndex = index.intValue();
				}
				break;
			}
		}
		return cameraIndex;
	}

	/**
	 * Only records the type and builds nothing. The first size change builds its grid with
	 * whatever type is set here.
	 */
	public void setDefaultLayout(int type) {
		gridType = type;
	}

	/**
	 * View Refresh
	 * 
	 * @params type : GRID_1X2,GRID_1X3,GRID_2X2,GRID_2X3,GRID_3X5
	 */
	public void setCameraLayout(int type) {
		// Publishes the type to Toolkit before rebuilding, whether or not the type is known.
		Toolkit.gridLayout = type;

		// Detaches every shown camera first and sets each to disconnecting, so no camera stays
		// bound to a view that may leave the grid.
		stopCameraConnectionCheck(true);
		if (grid != null) {
			int gridX = grid.length, gridY = grid[0].length;
			for (int i = 0; i < grid.length; i++) {
				for (int j = 0; j < gridY; j++) {
					removeCameraPreview(grid[i][j]);
					// Each old cell is dropped from previewIndexMap only after removeCameraPreview
					// has read its entry.
					grid[i][j].measure(0, 0);
					previewIndexMap.remove(grid[i][j]);
				}
				grid[i] = null;
			}
			grid = null;
		}

		// An unknown type leaves grid null but still becomes gridType at the end.
		switch (type) {
		case GRID_1X2:
		case GRID_1X3:
		case GRID_2X2:
		case GRID_2X3:
		case GRID_3X5:

			// Pool row width: three in portrait, five in landscape, matching resetCameraLayout.
			int _gridX = MAX_GRID_COL;

			if (Toolkit.isPortrait) {
				if (type == GRID_2X3)
					grid = new PreviewView[3][2];
				else if (type == GRID_2X2)
					grid = new PreviewView[2][2];
				else if (type == GRID_1X3)
					grid = new PreviewView[3][1];
				else if (type == GRID_1X2)
					grid = new PreviewView[2][1];
				else if (type == GRID_3X5)
					grid = new PreviewView[5][3];
			} else {
				_gridX = MAX_GRID_COL_L;

				if (type == GRID_2X3)
					grid = new PreviewView[2][3];
				else if (type == GRID_2X2)
					grid = new PreviewView[2][2];
				else if (type == GRID_1X3)
					grid = new PreviewView[1][3];
				else if (type == GRID_1X2)
					grid = new PreviewView[1][2];
				else if (type == GRID_3X5)
					grid = new PreviewView[3][5];
			}

			// Reapplies the pool's relative positions for the current orientation before the cells
			// are picked.
			resetCameraLayout();

			// Equal cell sizes. Example: a 1200x600 canvas in landscape GRID_2X3 gives cells 400
			// wide and 300 high.
			int h = canvasHeight / grid.length;
			int w = canvasWidth / grid[0].length;
			// Each cell gets pool view i * _gridX + j and, on page 0, camera index i * cols + j.
			for (int i = grid.length - 1; i >= 0; i--)
				for (int j = grid[0].length - 1; j >= 0; j--) {
					int index = i * grid[0].length + j;

					// gridType is only updated after the switch, so getViewCount and getTotalPage
					// here still reflect the layout in effect before this call.
					if (Toolkit.pageIndex > 0 && Toolkit.pageIndex < getTotalPage()) {
						index += Toolkit.pageIndex * getViewCount();
					}
					int vi = i * _gridX + j;
					grid[i][j] = previewPool.get(vi);
					grid[i][j].measure(w, h);
					previewIndexMap.put(grid[i][j], index);

					// A missing pair, including the null seeds, shows the cell as empty.
					Pair<CameraStreamingHandle, RemoteServer> pair = previewCamMap.get(index);
					boolean supportSecondaryStreaming = true;
					if (pair != null) {
						grid[i][j].setWithVideo();
						// Second-stream support: under My View, a server not logged in through My
						// View counts as supported, and any other server is asked by camera ID
						// (the extended ID for Crystal servers); without My View the server is
						// asked by camera index.
						if (Toolkit.loginFromMyView) {
							if (!pair.second.getServerLoginMyView()) {
								supportSecondaryStreaming = true;
							} else {
								if (pair.second.getServerType() == ServerInfo.ServerTypeIsCrystal) {
									// The local and central IDs are copied into a new ID object
									// for the lookup.
									NpIDExtSerializable camId = new NpIDExtSerializable();
									camId.localID = pair.first.getCameraNpIDExt().localID;
									camId.centralID = pair.first.getCameraNpIDExt().centralID;
									supportSecondaryStreaming = pair.second.getCamSupportProfileByIdExt(camId);
								} else {
									NpID camId = new NpID();
									camId.localID = pair.first.getCameraNpID().localID;
									camId.centralID = pair.first.getCameraNpID().centralID;
									supportSecondaryStreaming = pair.second.getCamSupportProfileById(camId);
								}
							}
						} else {
							supportSecondaryStreaming = pair.second.getCamSupportProfile(index);
						}
						// An unsupported camera only shows the notice; it gets no listeners and
						// its status stays unchanged.
						if (!supportSecondaryStreaming) {
							grid[i][j].PacketReceive(pair.first, noSecondStreamingEvent);
						} else {
							grid[i][j].PacketReceive(pair.first, connectEvent);
						}
						// Binding registers the view for camera and packet events under this
						// index, then sets the camera to connecting at the minimum profile.
						if (supportSecondaryStreaming) {
							if (Toolkit.loginFromMyView) {
								if (pair.second.getServerType() == ServerInfo.ServerTypeIsCrystal) {
									pair.second.addMyViewCameraListener(index, grid[i][j],
											pair.first.getCameraNpIDExt());
									pair.second.addMyViewPacketListener(index, grid[i][j],
											pair.first.getCameraNpIDExt());
								} else {
									pair.second.addMyViewCameraListener(index, grid[i][j], pair.first.getCameraNpID());
									pair.second.addMyViewPacketListener(index, grid[i][j], pair.first.getCameraNpID());
								}
							} else {
								pair.second.addCameraListener(index, grid[i][j]);
								pair.second.addPacketListener(index, grid[i][j]);
							}
							pair.first.setCameraStreamProfile(NpDefine.NpStreamProfile.MINIMUM);
							pair.first.setCameraStatus(CameraStreamingHandle.CameraConnecting);
						}
					} else {
						grid[i][j].setNoVideo();
					}
				}

			break;
		default:
			break;
		}
		// Recorded last, after the cells were built with the earlier value.
		gridType = type;
	}

	/**
	 * Rebuilds the grid for a size or orientation change. Unlike setCameraLayout it only removes
	 * listeners, so cameras are not set to disconnecting, and while rebinding it sets neither
	 * stream profile nor status.
	 */
	public void resizeCameraLayout(int type) {
		Toolkit.gridLayout = type;
		if (grid != null) {
			int gridX = grid.length, gridY = grid[0].length;
			for (int i = 0; i < gridX; i++) {
				for (int j = 0; j < gridY; j++) {
					// A cell cleared by removeAllCamera or changeCameraPos has no entry in
					// previewIndexMap, and so no camera to detach.
					Integer index = previewIndexMap.get(grid[i][j]);
					Pair<CameraStreamingHandle, RemoteServer> pair = previewCamMap.get(index);
					if (pair != null) {
						removeListeners(pair, index, grid[i][j]);
					}

					// The old cell is forgotten only after its listeners were removed through its
					// entry.
					grid[i][j].measure(0, 0);
					previewIndexMap.remove(grid[i][j]);
				}
				grid[i] = null;
			}
			grid = null;
		}

		switch (type) {
		case GRID_1X2:
		case GRID_1X3:
		case GRID_2X2:
		case GRID_2X3:
		case GRID_3X5:

			// Same shapes and pool mapping as setCameraLayout.
			int _gridX = MAX_GRID_COL;
			if (Toolkit.isPortrait) {
				if (type == GRID_2X3)
					grid = new PreviewView[3][2];
				else if (type == GRID_2X2)
					grid = new PreviewView[2][2];
				else if (type == GRID_1X3)
					grid = new PreviewView[3][1];
				else if (type == GRID_1X2)
					grid = new PreviewView[2][1];
				else if (type == GRID_3X5)
					grid = new PreviewView[5][3];
			} else {
				_gridX = MAX_GRID_COL_L;
				if (type == GRID_2X3)
					grid = new PreviewView[2][3];
				else if (type == GRID_2X2)
					grid = new PreviewView[2][2];
				else if (type == GRID_1X3)
					grid = new PreviewView[1][3];
				else if (type == GRID_1X2)
					grid = new PreviewView[1][2];
				else if (type == GRID_3X5)
					grid = new PreviewView[3][5];
			}
			resetCameraLayout();

			int h = canvasHeight / grid.length;
			int w = canvasWidth / grid[0].length;

			for (int i = grid.length - 1; i >= 0; i--)
				for (int j = grid[0].length - 1; j >= 0; j--) {

					// Same page offset rule as setCameraLayout, reading gridType before it is
					// updated.
					int index = i * grid[0].length + j;
					if (Toolkit.pageIndex > 0 && Toolkit.pageIndex < getTotalPage()) {
						index += Toolkit.pageIndex * getViewCount();
					}
					int vi = i * _gridX + j;

					grid[i][j] = previewPool.get(vi);
					grid[i][j].measure(w, h);
					previewIndexMap.put(grid[i][j], index);

					Pair<CameraStreamingHandle, RemoteServer> pair = previewCamMap.get(index);

					if (pair != null) {
						removeListeners(pair, vi, grid[i][j]);

						grid[i][j].setWithVideo();
						boolean supportSecondaryStreaming = true;
						// Under My View the support lookup always goes by camera ID, without the
						// getServerLoginMyView check that setCameraLayout makes.
						if (Toolkit.loginFromMyView) {
							if (pair.second.getServerType() == ServerInfo.ServerTypeIsCrystal) {
								NpIDExtSerializable camId = new NpIDExtSerializable();
								camId.localID = pair.first.getCameraNpIDExt().localID;
								camId.centralID = pair.first.getCameraNpIDExt().centralID;
								supportSecondaryStreaming = pair.second.getCamSupportProfileByIdExt(camId);
							} else {
								NpID camId = new NpID();
								camId.localID = pair.first.getCameraNpID().localID;
								camId.centralID = pair.first.getCameraNpID().centralID;
								supportSecondaryStreaming = pair.second.getCamSupportProfileById(camId);
							}
						} else {
							supportSecondaryStreaming = pair.second.getCamSupportProfile(index);
						}
						if (!supportSecondaryStreaming) {
							grid[i][j].PacketReceive(pair.first, noSecondStreamingEvent);
						} else {
							grid[i][j].PacketReceive(pair.first, connectEvent);
						}
						if (supportSecondaryStreaming) {
							if (Toolkit.loginFromMyView) {
								if (pair.second.getServerType() == ServerInfo.ServerTypeIsCrystal) {
									pair.second.addMyViewCameraListener(index, grid[i][j],
											pair.first.getCameraNpIDExt());
									pair.second.addMyViewPacketListener(index, grid[i][j],
											pair.first.getCameraNpIDExt());
								} else {
									pair.second.addMyViewCameraListener(index, grid[i][j], pair.first.getCameraNpID());
									pair.second.addMyViewPacketListener(index, grid[i][j], pair.first.getCameraNpID());
								}
							} else {
								pair.second.addCameraListener(index, grid[i][j]);
								pair.second.addPacketListener(index, grid[i][j]);
							}

							grid[i][j].PacketReceive(pair.first, connectEvent);
						}
					} else {
						grid[i][j].setNoVideo();
					}
				}

			break;
		default:
			break;
		}

		gridType = type;
	}

	/**
	 * Chains pool views with RIGHT_OF and BELOW rules into rows of three (portrait) or five
	 * (landscape). View 0 keeps its own params and anchors the top-left corner. An anchor of 0
	 * leaves that rule unset, which puts the view on the top or left edge, and each view gets new
	 * WRAP_CONTENT params that replace earlier ones.
	 */
	public void resetCameraLayout() {
		if (Toolkit.isPortrait) {
			// 1
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			rlp.addRule(RelativeLayout.RIGHT_OF, previewPool.get(0).getId());
			rlp.addRule(BELOW, 0);
			previewPool.get(1).setLayoutParams(rlp);

			rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rlp.addRule(RelativeLayout.RIGHT_OF, previewPool.get(1).getId());
			rlp.addRule(BELOW, 0);
			previewPool.get(2).setLayoutParams(rlp);
			// 2
			rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// A row start sits below the previous row's start with no RIGHT_OF; every other view
			// sits below the view one row up and right of its left neighbour.
			rlp.addRule(RelativeLayout.RIGHT_OF, 0);
			rlp.addRule(BELOW, previewPool.get(0).getId());
			previewPool.get(3).setLayoutParams(rlp);

			rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rlp.addRule(BELOW, previewPool.get(1).getId());
			rlp.addRule(RelativeLayout.RIGHT_OF, previewPool.get(3).getId());
			previewPool.get(4).setLayoutParams(rlp);

			rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rlp.addRule(BELOW, previewPool.get(2).getId());
			rlp.addRule(RelativeLayout.RIGHT_OF, previewPool.get(4).getId());
			previewPool.get(5).setLayoutParams(rlp);
			// 3
			rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rlp.addRule(BELOW, previewPool.get(3).getId());
			rlp.addRule(RelativeLayout.RIGHT_OF, 0);
			previewPool.get(6).setLayoutParams(rlp);

			rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rlp.addRule(BELOW, previewPool.get(4).getId());
			rlp.addRule(RelativeLayout.RIGHT_OF, previewPool.get(6).getId());
			previewPool.get(7).setLayoutParams(rlp);

			rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rlp.addRule(BELOW, previewPool.get(5).getId());
			rlp.addRule(RelativeLayout.RIGHT_OF, previewPool.get(7).getId());
			previewPool.get(8).setLayoutParams(rlp);
			// 4
			rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rlp.addRule(BELOW, previewPool.get(6).getId());
			rlp.addRule(RelativeLayout.RIGHT_OF, 0);
			previewPool.get(9).setLayoutParams(rlp);

			rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rlp.addRule(BELOW, previewPool.get(7).getId());
			rlp.addRule(RelativeLayout.RIGHT_OF, previewPool.get(9).getId());
			previewPool.get(10).setLayoutParams(rlp);

			rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rlp.addRule(RelativeLayout.RIGHT_OF, previewPool.get(10).getId());
			rlp.addRule(BELOW, previewPool.get(8).getId());
			previewPool.get(11).setLayoutParams(rlp);
			// 5
			rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rlp.addRule(BELOW, previewPool.get(9).getId());
			rlp.addRule(RelativeLayout.RIGHT_OF, 0);
			previewPool.get(12).setLayoutParams(rlp);

			rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rlp.addRule(BELOW, previewPool.get(10).getId());
			rlp.addRule(RelativeLayout.RIGHT_OF, previewPool.get(12).getId());
			previewPool.get(13).setLayoutParams(rlp);

			rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rlp.addRule(BELOW, previewPool.get(11).getId());
			rlp.addRule(RelativeLayout.RIGHT_OF, previewPool.get(13).getId());
			previewPool.get(14).setLayoutParams(rlp);
		} else {
			// 1
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			rlp.addRule(RelativeLayout.RIGHT_OF, previewPool.get(0).getId());
			rlp.addRule(BELOW, 0);
			previewPool.get(1).setLayoutParams(rlp);

			rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rlp.addRule(RelativeLayout.RIGHT_OF, previewPool.get(1).getId());
			rlp.addRule(BELOW, 0);
			previewPool.get(2).setLayoutParams(rlp);

			rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rlp.addRule(RelativeLayout.RIGHT_OF, previewPool.get(2).getId());
			rlp.addRule(BELOW, 0);
			previewPool.get(3).setLayoutParams(rlp);

			rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rlp.addRule(BELOW, 0);
			rlp.addRule(RelativeLayout.RIGHT_OF, previewPool.get(3).getId());
			previewPool.get(4).setLayoutParams(rlp);
			// 2
			rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Landscape rows hold five views, so view 5 starts row two under view 0, and view k
			// sits below view k - 5.
			rlp.addRule(BELOW, previewPool.get(0).getId());
			rlp.addRule(RelativeLayout.RIGHT_OF, 0);
			previewPool.get(5).setLayoutParams(rlp);

			rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rlp.addRule(BELOW, previewPool.get(1).getId());
			rlp.addRule(RelativeLayout.RIGHT_OF, previewPool.get(5).getId());
			previewPool.get(6).setLayoutParams(rlp);

			rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rlp.addRule(BELOW, previewPool.get(2).getId());
			rlp.addRule(RelativeLayout.RIGHT_OF, previewPool.get(6).getId());
			previewPool.get(7).setLayoutParams(rlp);

			rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rlp.addRule(BELOW, previewPool.get(3).getId());
			rlp.addRule(RelativeLayout.RIGHT_OF, previewPool.get(7).getId());
			previewPool.get(8).setLayoutParams(rlp);

			rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rlp.addRule(BELOW, previewPool.get(4).getId());
			rlp.addRule(RelativeLayout.RIGHT_OF, previewPool.get(8).getId());
			previewPool.get(9).setLayoutParams(rlp);
			// 3
			rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rlp.addRule(BELOW, previewPool.get(5).getId());
			rlp.addRule(RelativeLayout.RIGHT_OF, 0);
			previewPool.get(10).setLayoutParams(rlp);

			rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rlp.addRule(BELOW, previewPool.get(6).getId());
			rlp.addRule(RelativeLayout.RIGHT_OF, previewPool.get(10).getId());
			previewPool.get(11).setLayoutParams(rlp);

			rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rlp.addRule(BELOW, previewPool.get(7).getId());
			rlp.addRule(RelativeLayout.RIGHT_OF, previewPool.get(11).getId());
			previewPool.get(12).setLayoutParams(rlp);

			rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rlp.addRule(BELOW, previewPool.get(8).getId());
			rlp.addRule(RelativeLayout.RIGHT_OF, previewPool.get(12).getId());
			previewPool.get(13).setLayoutParams(rlp);

			rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rlp.addRule(BELOW, previewPool.get(9).getId());
			rlp.addRule(RelativeLayout.RIGHT_OF, previewPool.get(13).getId());
			previewPool.get(14).setLayoutParams(rlp);
		}
	}

	/**
	 * Empties every shown cell but keeps previewCamMap, so the cameras stay assigned and return
	 * when cells are rebuilt. Returns false only when no grid exists.
	 */
	public boolean removeAllCamera() {
		boolean ret = false;
		// This already detaches each view; the loop then drops the map entries and shows each cell
		// as empty.
		stopCameraConnectionCheck(true);
		if (grid != null) {
			int w = grid.length, h = grid[0].length;
			for (int i = 0; i < w; i++)
				for (int j = 0; j < h; j++) {
					if (previewIndexMap.containsKey(grid[i][j])) {
						int index = i * grid[0].length + j;
						if (Toolkit.pageIndex > 0 && Toolkit.pageIndex < getTotalPage()) {
							index += Toolkit.pageIndex * getViewCount();
						}

						removeCameraPreview(grid[i][j]);
						// The entry is removed after removeCameraPreview, which needs it to find
						// the camera.
						previewIndexMap.remove(grid[i][j]);
						grid[i][j].setNoVideo();
					}
				}
			ret = true;
		}
		return ret;
	}

	/**
	 * Clears the cells on this page whose position-based index is cameraIndex1 or cameraIndex2: it
	 * detaches them, forgets their index and shows them as empty. previewCamMap stays as it is.
	 * Returns false only without a grid.
	 */
	public boolean changeCameraPos(int cameraIndex1, int cameraIndex2) {
		boolean ret = false;
		if (grid != null) {
			int w = grid.length, h = grid[0].length;
			for (int i = 0; i < w; i++)
				for (int j = 0; j < h; j++) {
					if (previewIndexMap.containsKey(grid[i][j])) {
						// Index from position, not from previewIndexMap. Example: on page 1 of
						// several in GRID_2X2, cell (0,1) gives 1 + 4 = 5.
						int index = i * grid[0].length + j;
						if (Toolkit.pageIndex > 0 && Toolkit.pageIndex < getTotalPage()) {
							index += Toolkit.pageIndex * getViewCount();
						}

						if (index == cameraIndex1 || index == cameraIndex2) {
							removeCameraPreview(grid[i][j]);
							previewIndexMap.remove(grid[i][j]);
							grid[i][j].setNoVideo();
						}
					}
				}
			ret = true;
		}
		return ret;
	}

	/**
	 * Assigns a camera to an index, or removes it when the server or handle is null. Only a view
	 * currently showing that index is rebound; cameras for other pages are bound when their page
	 * is built.
	 */
	public void setCamera(int index, RemoteServer camServer, CameraStreamingHandle camInfo) {
		if (camServer == null || camInfo == null) {
			// Removal detaches the showing view and drops the key, then takes maxIndex as the
			// largest remaining key, or 0 if none remain. Null seeds count, so right after
			// initComponents, removing 14 leaves maxIndex 13.
			removeCameraPreview(index);

			previewCamMap.remove(index);

			maxIndex = 0;
			for (Integer k : previewCamMap.keySet()) {
				if (maxIndex < k)
					maxIndex = k;
			}
			return;
		}

		// The view keeps its index entry and video state; only its listeners move from the old
		// camera to the new one, and status and profile are not set here.
		for (PreviewView key : previewIndexMap.keySet()) {
			if (previewIndexMap.get(key) == index) {
				Pair<CameraStreamingHandle, RemoteServer> pair = previewCamMap.get(index);
				if (pair != null) {
					removeListeners(pair, index, key);
				}

				if (Toolkit.loginFromMyView) {
					if (camServer.getServerType() == ServerInfo.ServerTypeIsCrystal) {
						camServer.addMyViewPacketListener(index, key, camInfo.getCameraNpIDExt());
						camServer.addMyViewCameraListener(index, key, camInfo.getCameraNpIDExt());
					} else {
						camServer.addMyViewPacketListener(index, key, camInfo.getCameraNpID());
						camServer.addMyViewCameraListener(index, key, camInfo.getCameraNpID());
					}
				} else {
					camServer.addCameraListener(index, key);
					camServer.addPacketListener(index, key);
				}
				break;
			}
		}

		// On assignment maxIndex only grows.
		if (maxIndex < index) {
			maxIndex = index;
		}
		previewCamMap.put(index, Pair.create(camInfo, camServer));
	}

	/**
	 * True if any cell in the first column has focus; needs a built grid.
	 */
	public boolean focusInLeftBorder() {
		boolean ret = false;
		for (int i = 0; i < grid.length; i++)
			if (grid[i][0].hasFocus()) {
				ret = true;
				break;
			}
		return ret;
	}

	/**
	 * True if any cell in the last column has focus; needs a built grid.
	 */
	public boolean focusInRightBorder() {
		boolean ret = false;
		for (int i = 0; i < grid.length; i++)
			if (grid[i][grid[0].length - 1].hasFocus()) {
				ret = true;
				break;
			}
		return ret;
	}

	/**
	 * Rebinds only the cells on the current page whose index is cameraIndex1 or cameraIndex2,
	 * always through My View listeners whatever Toolkit.loginFromMyView says. Always returns true.
	 */
	public boolean myViewReConnectCamera(int cameraIndex1, int cameraIndex2) {
		for (int row = 0; row < grid.length; row++) {
			for (int col = 0; col < grid[0].length; col++) {
				// The page offset applies on every page, including page 0. Example: page 2 of
				// GRID_2X2, cell (1,0) gives 2*4 + 2 = 10.
				int cameraindex = (Toolkit.pageIndex * getViewCount()) + row * grid[0].length + col;

				Pair<CameraStreamingHandle, RemoteServer> pair = previewCamMap.get(cameraindex);
				if (cameraindex == cameraIndex1 || cameraindex == cameraIndex2) {
					// Restores the cell's index entry, which changeCameraPos removes.
					previewIndexMap.put(grid[row][col], cameraindex);

					if (pair != null) {
						grid[row][col].setWithVideo();
						boolean supportSecondaryStreaming = true;

						// A server not logged in through My View counts as supporting the second
						// stream.
						if (!pair.second.getServerLoginMyView()) {
							supportSecondaryStreaming = true;
						} else {
							if (pair.second.getServerType() == ServerInfo.ServerTypeIsCrystal) {
								NpIDExtSerializable camId = new NpIDExtSerializable();
								camId.localID = pair.first.getCameraNpIDExt().localID;
								camId.centralID = pair.first.getCameraNpIDExt().centralID;
								supportSecondaryStreaming = pair.second.getCamSupportProfileByIdExt(camId);
							} else {
								NpID camId = new NpID();
								camId.localID = pair.first.getCameraNpID().localID;
								camId.centralID = pair.first.getCameraNpID().centralID;
								supportSecondaryStreaming = pair.second.getCamSupportProfileById(camId);
							}
						}

						if (supportSecondaryStreaming) {
							grid[row][col].PacketReceive(pair.first, connectEvent);
							if (pair.second.getServerType() == ServerInfo.ServerTypeIsCrystal) {
								pair.second.addMyViewPacketListener(cameraindex, grid[row][col],
										pair.first.getCameraNpIDExt());
								pair.second.addMyViewCameraListener(cameraindex, grid[row][col],
										pair.first.getCameraNpIDExt());
							} else {
								pair.second.addMyViewPacketListener(cameraindex, grid[row][col],
										pair.first.getCameraNpID());
								pair.second.addMyViewCameraListener(cameraindex, grid[row][col],
										pair.first.getCameraNpID());
							}
							pair.first.setCameraStreamProfile(NpDefine.NpStreamProfile.MINIMUM);
							pair.first.setCameraStatus(CameraStreamingHandle.CameraConnecting);
						} else {
							grid[row][col].PacketReceive(pair.first, noSecondStreamingEvent);
						}
					} else {
						grid[row][col].setNoVideo();
					}
				}
			}
		}

		return true;
	}

	/**
	 * Sets Toolkit.pageIndex only when index lies in [0, getTotalPage()) and returns whether it
	 * did; no cells are rebuilt. Example: maxIndex 13 with GRID_2X3 allows pages 0 to 2.
	 */
	public boolean gotoPage(int index) {
		boolean ret = false;
		int totalpage = getTotalPage();
		if (index < 0 || index >= totalpage)
			return ret;
		Toolkit.pageIndex = index;
		return ret = true;
	}

	/**
	 * Moves to the page holding Toolkit.cameraIndex (cameraIndex 8 with six cells per page gives
	 * page 1), then rebuilds the cells through changeToPage.
	 */
	public void checkPage() {
		Toolkit.pageIndex = Toolkit.cameraIndex / getViewCount();
		changeToPage();
	}

	/**
	 * Rebinds every cell to the cameras of Toolkit.pageIndex. Returns false without touching any
	 * cell when a push notification flag is pending or the page is out of range.
	 */
	private boolean changeToPage() {
		// The flag is one-shot: it is cleared, and only this rebuild is skipped.
		if (Toolkit.rcvPushNotificationAlert) {
			Toolkit.rcvPushNotificationAlert = false;
			return false;
		}
		// In landscape GRID_3X5 the page is used as it stands, even outside getTotalPage().
		if (!Toolkit.isPortrait && gridType == GRID_3X5) {
			// landscape 3x5 skips the page range check
		} else if (!gotoPage(Toolkit.pageIndex))
			return false;

		// Builds the grid on first use; the loop below then rebinds the same cells for pageIndex.
		if (grid == null) {
			setCameraLayout(gridType);
		}

		for (int row = 0; row < grid.length; row++) {
			for (int col = 0; col < grid[0].length; col++) {
				int cameraindex = (Toolkit.pageIndex * getViewCount()) + row * grid[0].length + col;

				Pair<CameraStreamingHandle, RemoteServer> pair = previewCamMap.get(cameraindex);
				// The old binding is removed before the new index is stored, because
				// removeCameraPreview finds the camera through the stored index.
				removeCameraPreview(grid[row][col]);
				previewIndexMap.put(grid[row][col], cameraindex);

				if (pair != null) {
					grid[row][col].setWithVideo();
					// Listeners this view may already have for the new index are removed before
					// they are added again below.
					removeListeners(pair, cameraindex, grid[row][col]);

					boolean supportSecondaryStreaming = true;

					if (Toolkit.loginFromMyView) {
						if (!pair.second.getServerLoginMyView()) {
							supportSecondaryStreaming = true;
						} else {
							if (pair.second.getServerType() == ServerInfo.ServerTypeIsCrystal) {
								NpIDExtSerializable camId = new NpIDExtSerializable();
								camId.localID = pair.first.getCameraNpIDExt().localID;
								camId.centralID = pair.first.getCameraNpIDExt().centralID;
								supportSecondaryStreaming = pair.second.getCamSupportProfileByIdExt(camId);
							} else {
								NpID camId = new NpID();
								camId.localID = pair.first.getCameraNpID().localID;
								camId.centralID = pair.first.getCameraNpID().centralID;
								supportSecondaryStreaming = pair.second.getCamSupportProfileById(camId);
							}
						}
					} else {
						supportSecondaryStreaming = pair.second.getCamSupportProfile(cameraindex);
					}
					if (!supportSecondaryStreaming) {
						grid[row][col].PacketReceive(pair.first, noSecondStreamingEvent);
					} else {
						grid[row][col].PacketReceive(pair.first, connectEvent);
					}

					if (supportSecondaryStreaming) {
						if (Toolkit.loginFromMyView) {
							if (pair.second.getServerType() == ServerInfo.ServerTypeIsCrystal) {
								pair.second.addMyViewPacketListener(cameraindex, grid[row][col],
										pair.first.getCameraNpIDExt());
								pair.second.addMyViewCameraListener(cameraindex, grid[row][col],
										pair.first.getCameraNpIDExt());
							} else {
								pair.second.addMyViewPacketListener(cameraindex, grid[row][col],
										pair.first.getCameraNpID());
								pair.second.addMyViewCameraListener(cameraindex, grid[row][col],
										pair.first.getCameraNpID());
							}
						} else {
							pair.second.addPacketListener(cameraindex, grid[row][col]);
							pair.second.addCameraListener(cameraindex, grid[row][col]);
						}
						pair.first.setCameraStreamProfile(NpDefine.NpStreamProfile.MINIMUM);
						pair.first.setCameraStatus(CameraStreamingHandle.CameraConnecting);
					}
				} else {
					grid[row][col].setNoVideo();
				}
			}
		}
		return true;
	}

	/**
	 * Shifts every cell forward by one page from its stored index. It refuses when the top-left
	 * cell would pass maxIndex: with top-left 6, six cells and maxIndex 11, 12 > 11 gives false.
	 * grid[0][0] must have an index entry.
	 */
	public boolean nextPage() {
		if (previewIndexMap.get(grid[0][0]) + getViewCount() > maxIndex)
			return false;

		for (int i = 0; i < grid.length; i++)
			for (int j = 0; j < grid[0].length; j++) {
				// The new index is the cell's stored index plus one page; the cell is detached
				// under its old index before the new one is stored.
				int index = previewIndexMap.get(grid[i][j]) + getViewCount();
				Pair<CameraStreamingHandle, RemoteServer> pair = previewCamMap.get(index);
				removeCameraPreview(grid[i][j]);
				previewIndexMap.put(grid[i][j], index);
				if (pair != null) {
					grid[i][j].setWithVideo();
					boolean supportSecondaryStreaming = true;
					if (Toolkit.loginFromMyView) {
						if (!pair.second.getServerLoginMyView()) {
							supportSecondaryStreaming = true;
						} else {
							if (pair.second.getServerType() == ServerInfo.ServerTypeIsCrystal) {
								NpIDExtSerializable camId = new NpIDExtSerializable();
								camId.localID = pair.first.getCameraNpIDExt().localID;
								camId.centralID = pair.first.getCameraNpIDExt().centralID;
								supportSecondaryStreaming = pair.second.getCamSupportProfileByIdExt(camId);
							} else {
								NpID camId = new NpID();
								camId.localID = pair.first.getCameraNpID().localID;
								camId.centralID = pair.first.getCameraNpID().centralID;
								supportSecondaryStreaming = pair.second.getCamSupportProfileById(camId);
							}
						}
					} else {
						supportSecondaryStreaming = pair.second.getCamSupportProfile(index);
					}
					if (!supportSecondaryStreaming) {
						grid[i][j].PacketReceive(pair.first, noSecondStreamingEvent);
					} else {
						grid[i][j].PacketReceive(pair.first, connectEvent);
					}
					if (supportSecondaryStreaming) {
						if (Toolkit.loginFromMyView) {
							if (pair.second.getServerType() == ServerInfo.ServerTypeIsCrystal) {
								pair.second.addMyViewPacketListener(index, grid[i][j], pair.first.getCameraNpIDExt());
								pair.second.addMyViewCameraListener(index, grid[i][j], pair.first.getCameraNpIDExt());
							} else {
								pair.second.addMyViewPacketListener(index, grid[i][j], pair.first.getCameraNpID());
								pair.second.addMyViewCameraListener(index, grid[i][j], pair.first.getCameraNpID());
							}
						} else {
							pair.second.addPacketListener(index, grid[i][j]);
							pair.second.addCameraListener(index, grid[i][j]);
						}
						pair.first.setCameraStatus(CameraStreamingHandle.CameraConnecting);
						pair.first.setCameraStreamProfile(NpDefine.NpStreamProfile.MINIMUM);
					}
				} else {
					grid[i][j].setNoVideo();
				}
			}
		// Page state follows the cells: pageIndex moves by one, and cameraIndex goes to the first
		// index of the new page.
		Toolkit.pageIndex++;
		Toolkit.cameraIndex = Toolkit.pageIndex * getViewCount();
		return true;
	}

	/**
	 * Mirror of nextPage. It refuses when the top-left index minus the cell count is below 0;
	 * top-left 4 with four cells gives 0 and succeeds.
	 */
	public boolean previousPage() {
		if (previewIndexMap.get(grid[0][0]) - getViewCount() < 0)
			return false;

		for (int i = 0; i < grid.length; i++)
			for (int j = 0; j < grid[0].length; j++) {
				int index = previewIndexMap.get(grid[i][j]) - getViewCount();
				Pair<CameraStreamingHandle, RemoteServer> pair = previewCamMap.get(index);
				removeCameraPreview(grid[i][j]);
				previewIndexMap.put(grid[i][j], index);
				if (pair != null) {
					grid[i][j].setWithVideo();
					boolean supportSecondaryStreaming = true;
					if (Toolkit.loginFromMyView) {
						if (!pair.second.getServerLoginMyView()) {
							supportSecondaryStreaming = true;
						} else {
							if (pair.second.getServerType() == ServerInfo.ServerTypeIsCrystal) {
								NpIDExtSerializable camId = new NpIDExtSerializable();
								camId.localID = pair.first.getCameraNpIDExt().localID;
								camId.centralID = pair.first.getCameraNpIDExt().centralID;
								supportSecondaryStreaming = pair.second.getCamSupportProfileByIdExt(camId);
							} else {
								NpID camId = new NpID();
								camId.localID = pair.first.getCameraNpID().localID;
								camId.centralID = pair.first.getCameraNpID().centralID;
								supportSecondaryStreaming = pair.second.getCamSupportProfileById(camId);
							}
						}
					} else {
						supportSecondaryStreaming = pair.second.getCamSupportProfile(index);
					}
					if (!supportSecondaryStreaming) {
						grid[i][j].PacketReceive(pair.first, noSecondStreamingEvent);
					} else {
						grid[i][j].PacketReceive(pair.first, connectEvent);
					}
					if (supportSecondaryStreaming) {
						if (Toolkit.loginFromMyView) {
							if (pair.second.getServerType() == ServerInfo.ServerTypeIsCrystal) {
								pair.second.addMyViewPacketListener(index, grid[i][j], pair.first.getCameraNpIDExt());
								pair.second.addMyViewCameraListener(index, grid[i][j], pair.first.getCameraNpIDExt());
							} else {
								pair.second.addMyViewPacketListener(index, grid[i][j], pair.first.getCameraNpID());
								pair.second.addMyViewCameraListener(index, grid[i][j], pair.first.getCameraNpID());
							}
						} else {
							pair.second.addPacketListener(index, grid[i][j]);
							pair.second.addCameraListener(index, grid[i][j]);
						}
						pair.first.setCameraStreamProfile(NpDefine.NpStreamProfile.MINIMUM);
						pair.first.setCameraStatus(CameraStreamingHandle.CameraConnecting);
					}
				} else {
					grid[i][j].setNoVideo();
				}
			}
		Toolkit.pageIndex--;
		Toolkit.cameraIndex = Toolkit.pageIndex * getViewCount();
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		super.onSizeChanged(w, h, oldw, oldh);
		// The size is taken only when the width changes, so a change in height alone keeps the
		// earlier canvasHeight.
		if (w != canvasWidth) {
			canvasHeight = h;
			canvasWidth = w;
		}
		// Posted so the relayout, which replaces child layout params and measures children, runs
		// after the current layout pass instead of inside it. The first call builds the grid;
		// later calls rebuild it through resizeCameraLayout.
		post(new Runnable() {
			@Override
			public void run() {
				if (grid == null) {
					setCameraLayout(gridType);
				} else {
					resizeCameraLayout(gridType);
				}
			}
		});
	}

	/**
	 * Takes view off the camera in pair, under index: by NP ID under My View (the 64-bit one for
	 * a Crystal server), else by camera index.
	 */
	private static void removeListeners(Pair<CameraStreamingHandle, RemoteServer> pair, int index, PreviewView view) {
		if (Toolkit.loginFromMyView) {
			if (pair.second.getServerType() == ServerInfo.ServerTypeIsCrystal) {
				pair.second.removeMyViewPacketListener(index, view, pair.first.getCameraNpIDExt());
				pair.second.removeMyViewCameraListener(index, view, pair.first.getCameraNpIDExt());
			} else {
				pair.second.removeMyViewPacketListener(index, view, pair.first.getCameraNpID());
				pair.second.removeMyViewCameraListener(index, view, pair.first.getCameraNpID());
			}
		} else {
			pair.second.removeCameraListener(index, view);
			pair.second.removePacketListener(index, view);
		}
	}

	/**
	 * Detaches a view from its camera and sets that camera to disconnecting. previewIndexMap is
	 * left unchanged, so callers remove or replace the entry afterwards. A null view does nothing.
	 */
	private final void removeCameraPreview(PreviewView preview) {
		if (preview != null) {
			// Cells cleared by removeAllCamera or changeCameraPos have no entry in
			// previewIndexMap, and so no camera to detach.
			Integer index = previewIndexMap.get(preview);
			Pair<CameraStreamingHandle, RemoteServer> pair = previewCamMap.get(index);
			if (pair != null) {
				if (Toolkit.loginFromMyView) {
					if (pair.second.getServerType() == ServerInfo.ServerTypeIsCrystal) {
						pair.second.removeMyViewCameraListener(index, preview, pair.first.getCameraNpIDExt());
						pair.second.removeMyViewPacketListener(index, preview, pair.first.getCameraNpIDExt());
					} else {
						pair.second.removeMyViewCameraListener(index, preview, pair.first.getCameraNpID());
						pair.second.removeMyViewPacketListener(index, preview, pair.first.getCameraNpID());
					}
				} else {
					// With a Crystal server, My View listeners are removed even when not logged in
					// through My View.
					if (pair.second.getServerType() == ServerInfo.ServerTypeIsCrystal) {
						pair.second.removeMyViewCameraListener(index, preview, pair.first.getCameraNpIDExt());
						pair.second.removeMyViewPacketListener(index, preview, pair.first.getCameraNpIDExt());
					} else {
						pair.second.removeCameraListener(index, preview);
						pair.second.removePacketListener(index, preview);
					}
				}
				pair.first.setCameraStatus(CameraStreamingHandle.CameraDisconnecting);
			}
		}
	}

	/**
	 * Detaches the first view found showing index; does nothing if no view shows it.
	 */
	private final void removeCameraPreview(int index) {
		for (PreviewView key : previewIndexMap.keySet()) {
			if (previewIndexMap.get(key) == index) {
				removeCameraPreview(key);
				break;
			}
		}
	}

	/**
	 * Cells per page for gridType; an unknown type counts as 1.
	 */
	private final int getViewCount() {
		int ret = 1;
		switch (gridType) {
		case GRID_1X2:
			ret = 2;
			break;
		case GRID_1X3:
			ret = 3;
			break;
		case GRID_2X2:
			ret = 4;
			break;
		case GRID_2X3:
			ret = 6;
			break;
		case GRID_3X5:
			ret = 15;
			break;

		default:
			break;
		}
		return ret;
	}

	/**
	 * Clears focus on all fifteen pool views, whether shown or not.
	 */
	public void resetFocus() {
		for (int i = 0; i < previewPool.size(); i++) {
			previewPool.get(i).setHasFocus(false);
		}
	}
}
