/*
 * Runs the frame loop that drives the scenes. Messages and close requests can be queued from any
 * thread and are drained at the start of each tick. A new scene initializes on its own thread, and
 * the loop shows a progress bar instead of the scene until it is done. tick and paint share one
 * lock, so a scene is never updated and rendered at the same time. keyPressed queues keys, and the
 * loop hands them over only once no scene is loading.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The engine: a loop thread that about 20 times a second hands over the queued messages and
 * closes, delivers the queued keys, updates the current scene and repaints it. A new scene
 * initializes on a thread of its own while a loading bar is shown.
 */
public abstract class GameDisplay extends Canvas implements Runnable {

	public final MIDlet midlet;
	/** Set once the loading scene's progress reaches 100; GameScene.initialize waits for it. */
	public volatile boolean loaded;
	protected String loadingText = "";
	/**
	 * Holds Message objects and String scene ids in posting order. Vector's synchronized methods
	 * let other threads post while the loop drains the queue.
	 */
	private final Vector queue = new Vector();
	private final Vector keys = new Vector();
	private final Object lock = new Object();
	private Scene scene;
	private Scene loading;
	/**
	 * Set by the initializing thread. The loop swaps in the loading scene on the first tick after
	 * this turns true.
	 */
	private volatile boolean initialized;
	private Thread loop;

	protected GameDisplay(MIDlet midlet) {
		this.midlet = midlet;
	}

	/** Makes the scene a message without recipients asks for; a null message gives the first one. */
	protected abstract Scene createScene(Message message);

	public void start() {
		load(createScene(null));
		this.loop = new Thread(this);
		this.loop.start();
	}

	public void stop() {
		// Clearing loop makes the while test in run fail, so the thread exits after its current
		// frame.
		this.loop = null;
	}

	public void post(Message message) {
		this.queue.addElement(message);
	}

	/** Queues the close of the live scene with this id. */
	public void post(String sceneId) {
		this.queue.addElement(sceneId);
	}

	public Scene getScene() {
		return this.scene;
	}

	public void run() {
		while (this.loop == Thread.currentThread()) {
			long start = System.currentTimeMillis();
			synchronized (this.lock) {
				tick();
			}
			repaint();
			serviceRepaints();
			try {
				// Aims for 50 ms per frame: a frame that took 20 ms sleeps 30 ms, and one that
				// took 60 ms still sleeps 5 ms.
				Thread.sleep(Math.max(5, 50 - (System.currentTimeMillis() - start)));
			} catch (InterruptedException e) {
			}
		}
	}

	private void tick() {
		Scene made = null;
		// Only the last scene-making message of a tick is loaded, and any earlier ones are built
		// but never loaded. A close request and a new scene posted together both take effect in
		// the same tick.
		while (!this.queue.isEmpty()) {
			Object item = this.queue.elementAt(0);
			this.queue.removeElementAt(0);
			if (item instanceof String) {
				if (this.scene != null && this.scene.sceneId.equals(item)) {
					this.scene.release();
					this.scene = null;
				}
			} else {
				Message message = (Message) item;
				if (message.recipients == null) {
					made = createScene(message);
				} else if (this.scene != null) {
					for (int i = 0; i < message.recipients.length; i++) {
						if (this.scene.sceneId.equals(message.recipients[i])) {
							this.scene.handleMessage(message);
							break;
						}
					}
				}
			}
		}
		if (made != null) {
			load(made);
		}
		if (this.loading != null) {
			// Keys pressed while a scene is loading are discarded, and no scene updates until the
			// swap.
			this.keys.removeAllElements();
			if (this.loading.loadProgress >= 100) {
				this.loaded = true;
			}
			if (this.initialized) {
				this.scene = this.loading;
				this.loading = null;
				this.scene.onShow();
			}
			return;
		}
		if (this.scene == null) {
			return;
		}
		while (!this.keys.isEmpty()) {
			int code = ((Integer) this.keys.elementAt(0)).intValue();
			this.keys.removeElementAt(0);
			// Codes -6 and -7 are taken as the left and right soft keys. They reach onMessage with
			// that side's command and are dropped when that side has none.
			if (code == -6 || code == -7) {
				String command = code == -6 ? this.scene.left : this.scene.right;
				if (command != null) {
					this.scene.onMessage(code, command);
				}
			} else {
				this.scene.handleInput(new int[] { code });
			}
		}
		this.scene.update();
	}

	private void load(final Scene next) {
		// initialized is cleared before the thread starts, so a flag left over from the previous
		// scene cannot trigger the swap.
		this.loading = next;
		this.initialized = false;
		new Thread() {
			public void run() {
				next.initialize();
				GameDisplay.this.initialized = true;
			}
		}.start();
	}

	protected void paint(Graphics g) {
		synchronized (this.lock) {
			g.setColor(0);
			g.fillRect(0, 0, getWidth(), getHeight());
			if (this.loading != null) {
				int w = getWidth() * 2 / 3;
				int x = (getWidth() - w) / 2;
				int y = getHeight() / 2;
				g.setColor(0xFFFFFF);
				g.drawString(this.loadingText, getWidth() / 2, y - 4, Graphics.BOTTOM | Graphics.HCENTER);
				g.drawRect(x, y, w, 8);
				g.fillRect(x, y, w * this.loading.loadProgress / 100, 8);
			} else if (this.scene != null) {
				this.scene.render(g);
			}
		}
	}

	protected void keyPressed(int keyCode) {
		this.keys.addElement(new Integer(keyCode));
	}

	protected void pointerDragged(int x, int y) {
		synchronized (this.lock) {
			if (this.scene != null) {
				this.scene.onPointerDrag(new int[] { x, y });
			}
		}
	}

	public void resume() {
		synchronized (this.lock) {
			if (this.scene != null) {
				this.scene.onShow();
			}
		}
	}

	public void pause() {
		synchronized (this.lock) {
			if (this.scene != null) {
				this.scene.onHide();
			}
		}
	}
}
