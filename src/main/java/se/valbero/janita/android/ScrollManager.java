package se.valbero.janita.android;

/**
 * Holds the state of screen scrollability
 *
 * Scrollable is true or false and might change quite often
 */
public class ScrollManager {

    /**
     * Single shared instance used across the app; the flag starts false, so scrolling stays off
     * until set.
     */
    public static ScrollManager manager = new ScrollManager();

    private Object mutex = new Object();
    private boolean scrollingAllowed;

    public synchronized boolean isScrollingAllowed(){
        synchronized (mutex) {
            return scrollingAllowed;
        }
    }

    public synchronized void setScrollingAllowed(boolean scrollingAllowed) {
        synchronized (mutex) {
            this.scrollingAllowed = scrollingAllowed;
        }
    }
}
