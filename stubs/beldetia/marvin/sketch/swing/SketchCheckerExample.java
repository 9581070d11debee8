/*
 * Example host: it does the sketcher's part for the structure checker. It shows a SketchPanel
 * stand-in holding the molecule of the file or SMILES given as argument, the checker status bar
 * below it, the fixer menu of the atom or bond under the pointer on a right-click, and a button that
 * opens the preferences dialog, after which the status bar reloads its checkers.
 */
package beldetia.marvin.sketch.swing;

import beldetia.formats.MolImporter;
import beldetia.marvin.common.swing.modules.Preferences;
import beldetia.marvin.common.swing.spi.PreferencesDialogProvider;
import beldetia.marvin.sketch.swing.modules.checker.CheckerStatusbarComponent;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class SketchCheckerExample {

    /**
     * @param args a structure file or SMILES, by default a dinitro benzene
     */
    public static void main(String[] args) throws Exception {
        String input = args.length > 0 && !args[0].isEmpty() ? args[0] : "[O-][N+](=O)c1ccc(cc1)[N+]([O-])=O";
        File file = new File(input);
        final SketchPanel panel = new SketchPanel();
        panel.setMol(MolImporter.importMol(file.isFile() ? new String(Files.readAllBytes(file.toPath())) : input));
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                panel.getCanvas().addMouseListener(new MouseAdapter() {
                    @Override
                    public void mousePressed(MouseEvent e) {
                        Object o = panel.getObjectAtPointer();
                        JMenu menu = o instanceof MolAtom ? CheckerStatusbarComponent.getFixerMenu((MolAtom) o, panel)
                                : o instanceof MolBond ? CheckerStatusbarComponent.getFixerMenu((MolBond) o, panel) : null;
                        if (SwingUtilities.isRightMouseButton(e) && menu != null && menu.getItemCount() > 0) {
                            JPopupMenu popup = new JPopupMenu();
                            popup.add(menu);
                            popup.show(e.getComponent(), e.getX(), e.getY());
                        }
                    }
                });
                JFrame frame = new JFrame("Structure checker example");
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.add(panel, BorderLayout.CENTER);
                frame.add(CheckerStatusbarComponent.getInstance(panel), BorderLayout.SOUTH);
                JButton preferences = new JButton("Preferences...");
                preferences.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        new Preferences().show(panel, null, new PreferencesDialogProvider.CheckerContainer() {
                            @Override
                            public void updateCheckers() {
                                CheckerStatusbarComponent.getInstance(panel).forceCheckerConfigReload();
                            }
                        });
                    }
                });
                frame.add(preferences, BorderLayout.NORTH);
                frame.setSize(600, 500);
                frame.setVisible(true);
            }
        });
    }
}
