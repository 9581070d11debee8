/*
 * Builds JDialogs owned by a JDialog or a JFrame, with an optional content pane. Every overload
 * passes its arguments to the five-argument method. When positionOnPanel is set and a sketch panel
 * is given, the dialog places itself against the left edge of that panel's window each time it
 * goes from hidden to visible. Plain pack() is a no-op, so callers that want packing must call
 * packDialog.
 */
package beldetia.marvin.sketch.swing.modules.checker;

import beldetia.marvin.sketch.swing.SketchPanel;

import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Utility class that can create pre-configured JDialogs.
 */
public class DialogFactory {

    public static JDialog createDialog(Window owner, String title) {
        return createDialog(owner, title, null, false);
    }
    
    public static JDialog createDialog(Window owner, String title, SketchPanel panel) {
        return createDialog(owner, title, panel, false);
    }
    
    public static JDialog createDialog(Window owner, String title, SketchPanel panel, boolean positionOnPanel) {
        return createDialog(owner, null, title, panel, positionOnPanel);
    }
    
    /**
     * An owner that is neither a JDialog nor a JFrame, including null, gives a dialog with a null
     * frame owner.
     */
    public static JDialog createDialog(Window owner, JComponent content, String title, SketchPanel panel, boolean positionOnPanel) {
        JFrame frame = (owner instanceof JFrame ? (JFrame) owner : null);
        JDialog dialog = (owner instanceof JDialog ? (JDialog) owner : null);
        if (dialog != null) {
            return new CustomDialog(dialog, content, title, panel, positionOnPanel);
        }
        return new CustomDialog(frame, content, title, panel, positionOnPanel);
    }
    
    /**
     * Keeps the sketch panel and content only so setVisible can size and place the dialog when it
     * is shown.
     */
    static class CustomDialog extends JDialog {
                
        private static final long serialVersionUID = -6872577096023535712L;
        
        private final SketchPanel sketchPanel;
        private final boolean positionOnPanel;
        private final JComponent content;
    
        private CustomDialog(JDialog parent, JComponent content, String title, SketchPanel panel, boolean positionOnPanel) {
            super(parent, title);
            this.sketchPanel = panel;
            this.positionOnPanel = positionOnPanel;
            this.content = content;
            if (content != null) {
                setContentPane(content);
            }
        }
        
        private CustomDialog(JFrame parent, JComponent content, String title, SketchPanel panel, boolean positionOnPanel) {
            super(parent, title);
            this.sketchPanel = panel;
            this.positionOnPanel = positionOnPanel;
            this.content = content;
            if (content != null) {
                setContentPane(content);
            }
        }
    
        /**
         * Returning early when the state does not change means the placement runs only on a
         * hidden-to-visible change.
         */
        @Override
        public void setVisible(boolean visible) {
            if (isVisible() == visible) {
                return;
            }
            if (positionOnPanel && visible && sketchPanel != null) {
                Window parent = SwingUtilities.getWindowAncestor(sketchPanel);
                Rectangle bounds = parent.getBounds();
                if (bounds != null) {
                    // Width is two thirds of the parent window and height is the full window
                    // height; with content, width becomes the content's preferred width plus the
                    // window's side insets, and height grows if the content is taller.
                    int w = 2 * bounds.width / 3;
                    int h = bounds.height;
                    if (content != null) {
                        int tW = content.getPreferredSize().width + parent.getInsets().left + parent.getInsets().right;
                        int tH = content.getPreferredSize().height + parent.getInsets().top + parent.getInsets().bottom;
                        w = tW;
                        if (tH > h) {
                            h = tH;
                        }
                    }
                    // The dialog ends where the window begins: a 900 px window at x = 1000 gives w
                    // = 600 and x = 400; at x = 300 the left edge is clamped to 0, so the two
                    // overlap.
                    setBounds(Math.max(0, bounds.x - w), bounds.y, w, h);
                } else {
                    setLocationRelativeTo(null);
                    super.pack();
                }
            }
            super.setVisible(visible);
        }
        
        /**
         * Ignoring pack keeps the bounds chosen in setVisible from being overwritten by callers
         * that pack before showing.
         */
        @Override
        public void pack() {
            // 'pack' is ignored
        }
        
        /**
         * The only way to reach the real JDialog.pack.
         */
        public void packDialog() {
            super.pack();
        }
    }
}
