/*
 * A worker thread takes queued Command objects one at a time, oldest first, and opens a fresh
 * socket cloned from the template for each. An UPDATEDIO command waits, asks the RemoteServer to
 * refresh its UI on a counter, then re-queues itself. setRemoteServer must be called before such a
 * command runs, since that branch reads and writes the server's isDoClicked.
 */
package com.ralleto.liveviewer;

import com.ralleto.platform.ISocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public class Commander extends Thread {
	
	private static int MAX_PRESET_POINT_BEFOREV34 = 32; 
	private static int seq = 1000;
	
	private RemoteServer server;
	private ISocket socketTemplate;
	private String userSessionNO;
	private Vector queue;
	private boolean running;
	
	protected Commander(String userSessionNO, ISocket socketTemplate) {
		this.userSessionNO=userSessionNO;
		this.socketTemplate=socketTemplate;
		
		queue = new Vector();
	}
	
	public void setRemoteServer(RemoteServer rServer) {
		server=rServer;
	}
	
	public void addCommand(Command c) {
		queue.addElement(c);
	}
	
	public boolean isRunning() {
		return running;
	}
	
	/**
	 * The loop reads the flag only at the top of each iteration, so a command in progress,
	 * including its sleeps, finishes first.
	 */
	public void close() {
		running = false;
	}
	
	public void run() {
		running = true;
		int updateInterval=1000;
		int sleepTime=500+1;
		// Persists across commands. Each UPDATEDIO pass adds 501 after the check, so from zero it
		// reads 0, 501, 1002; on the third pass 1002 > 1000 triggers UpdateUi and resets it.
		int timetotal=0;
		while (true) {
			if (!running) {
				running=false;
				return;
			}
			
			if (queue.isEmpty()) {
				try {
					sleep(500);
				} catch (InterruptedException e) {
				}
				continue;
			}
			Command c = (Command)queue.elementAt(0);
			if (c != null) {
				queue.removeElementAt(0);
				
				ISocket socket = socketTemplate.clone();
				try {
					// If the connection fails, nothing runs and an UPDATEDIO command is not put
					// back, so its polling ends.
					if (socket.connect() && socket.isConnected()) {
						StringBuffer sb = new StringBuffer();
						InputStream is = socket.getInputStream();
						OutputStream os = socket.getOutputStream();

						if (c.getControl() == Command.QUERY_PRESET) {
						}else if (c.getControl() == Command.PRESET_GO) {	
						}else if (c.getControl() == Command.UPDATEDIO) {
							sleep(3000);
							System.out.println("==========================++>UPDATEDIO");
							// A click resets the counter, so the next UpdateUi comes on the third
							// pass, counting the one that saw the click.
							if(server.isDoClicked)
							{
								server.isDoClicked=false;
								timetotal=0;
							}
							if(timetotal>updateInterval)
							{
								server.UpdateUi();
								timetotal=0;
							}
							sleep(sleepTime);
							timetotal+=sleepTime;
							// Re-queue so the DIO state keeps being polled
							this.addCommand(c);								
						} 
					}
				} catch (Exception ex) {
					System.out.println("<Error> [Commander.run()] [Exception ex] msg="+ex);
					ex.printStackTrace();
				} catch (OutOfMemoryError ex) {
					System.gc();
					System.out.println("<Error>  [Commander.run()] [OutOfMemoryError ex] msg="+ex);
				} finally {
					try{socket.close();}catch(IOException ex){System.out.println("<Error> [Commander.run()] socket.close();"+ex); ex.printStackTrace();}
				}
			}
		}
		
	}
}
