/*
 * Opens a 400x250 frame holding a CheckerFixerFactoryPanel so the editor can be tried by hand; the
 * panel reads the user's dotfile configuration while it is built.
 */
package beldetia.marvin.sketch.swing.modules.checker.factory;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JFrame;

class CheckerFixerFactoryEditorTest {


    public static void main(String[] args)
    {
        JFrame frame = new JFrame("Checker Fixer Factory test app");
        frame.setSize(new Dimension(400, 250));
        frame.setLayout(new BorderLayout());
        frame.add(new CheckerFixerFactoryPanel(), BorderLayout.CENTER);
        frame.setVisible(true);
        
    }
}
