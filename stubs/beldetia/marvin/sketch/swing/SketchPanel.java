/*
 * Stand-in for the sketcher host program's panel, which is not part of this project. It holds one
 * molecule and its document, draws the atoms and bonds plainly with the checker marks, reports the
 * atom or bond under the pointer, and fires the property changes "mol", "objectAtPointer" and
 * "autoCheckStructure". Its editor only keeps the undo snapshots, and tells the listeners through
 * "mol" when the molecule was changed by an edit.
 */
package beldetia.marvin.sketch.swing;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import org.openscience.cdk.config.Elements;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * The sketcher panel: a molecule on a canvas.
 */
public class SketchPanel extends MolPanel {

    private Molecule mol = new Molecule();
    private final MDocument document = new MDocument();
    private final Editor editor = new Editor();
    private final Canvas canvas = new Canvas();
    private Object objectAtPointer;
    private boolean autoCheckStructure;

    public SketchPanel() {
        setLayout(new BorderLayout());
        setBackground(Color.WHITE);
        add(canvas, BorderLayout.CENTER);
    }

    @Override
    protected String getSettingsPrefix() {
        return "sketch";
    }

    public Molecule getMol() {
        return mol;
    }

    public void setMol(Molecule mol) {
        Molecule old = this.mol;
        this.mol = mol;
        document.clearCheckerMarks();
        firePropertyChange("mol", old, mol);
        repaint();
    }

    public MDocument getDocument(int index) {
        return document;
    }

    public Editor getEditor() {
        return editor;
    }

    public Component getCanvas() {
        return canvas;
    }

    /**
     * @return the atom or bond under the mouse pointer, null if there is none
     */
    public Object getObjectAtPointer() {
        return objectAtPointer;
    }

    public boolean isAutoCheckStructure() {
        return autoCheckStructure;
    }

    public void setAutoCheckStructure(boolean autoCheckStructure) {
        boolean old = this.autoCheckStructure;
        this.autoCheckStructure = autoCheckStructure;
        firePropertyChange("autoCheckStructure", old, autoCheckStructure);
    }

    public Cursor getCurrentCursor() {
        return getCursor();
    }

    public void showWindow(Window w) {
        w.setVisible(true);
    }

    public void hideWindow(Window w) {
        w.setVisible(false);
    }

    /**
     * The editor of the sketch: it keeps a copy of the molecule before each change, and once the
     * change is made, later on the event thread, fires "mol" with the copy as the old value.
     */
    public class Editor {

        private final List<Molecule> history = new ArrayList<Molecule>();

        public void historize(boolean changing) {
            final Molecule before = mol.cloneMolecule();
            history.add(before);
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    firePropertyChange("mol", before, mol);
                }
            });
        }
    }

    /**
     * Draws the molecule: the atoms where their coordinates put them, or on a circle if they have none.
     */
    private class Canvas extends JComponent {

        Canvas() {
            addMouseMotionListener(new MouseMotionAdapter() {
                @Override
                public void mouseMoved(MouseEvent e) {
                    Object old = objectAtPointer;
                    objectAtPointer = find(e.getPoint());
                    if (old != objectAtPointer) {
                        SketchPanel.this.firePropertyChange("objectAtPointer", old, objectAtPointer);
                    }
                }
            });
        }

        private Point position(MolAtom a) {
            int n = mol.getAtomCount();
            double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
            for (int i = 0; i < n; ++i) {
                minX = Math.min(minX, mol.getAtom(i).getX());
                maxX = Math.max(maxX, mol.getAtom(i).getX());
                minY = Math.min(minY, mol.getAtom(i).getY());
                maxY = Math.max(maxY, mol.getAtom(i).getY());
            }
            double w = getWidth() - 60;
            double h = getHeight() - 60;
            if (maxX - minX < 1e-6 && maxY - minY < 1e-6) {
                double angle = 2 * Math.PI * mol.indexOf(a) / n;
                return new Point((int) (30 + w / 2 + Math.cos(angle) * w / 2), (int) (30 + h / 2 + Math.sin(angle) * h / 2));
            }
            double scale = Math.min(w / Math.max(maxX - minX, 1e-6), h / Math.max(maxY - minY, 1e-6));
            return new Point((int) (30 + (a.getX() - minX) * scale), (int) (30 + (maxY - a.getY()) * scale));
        }

        private Object find(Point p) {
            for (int i = 0; i < mol.getAtomCount(); ++i) {
                if (position(mol.getAtom(i)).distance(p) < 10) {
                    return mol.getAtom(i);
                }
            }
            for (int i = 0; i < mol.getBondCount(); ++i) {
                Point p1 = position(mol.getBond(i).getAtom1());
                Point p2 = position(mol.getBond(i).getAtom2());
                if (new Point((p1.x + p2.x) / 2, (p1.y + p2.y) / 2).distance(p) < 10) {
                    return mol.getBond(i);
                }
            }
            return null;
        }

        @Override
        protected void paintComponent(Graphics g) {
            Graphics2D g2 = (Graphics2D) g;
            g2.setColor(SketchPanel.this.getBackground());
            g2.fillRect(0, 0, getWidth(), getHeight());
            for (MDocument.CheckerMark mark : document.getCheckerMarks()) {
                g2.setColor(mark.getColor());
                g2.setStroke(new BasicStroke(12));
                for (MolBond b : mark.getBonds()) {
                    Point p1 = position(b.getAtom1());
                    Point p2 = position(b.getAtom2());
                    g2.drawLine(p1.x, p1.y, p2.x, p2.y);
                }
                for (MolAtom a : mark.getAtoms()) {
                    Point p = position(a);
                    g2.fillOval(p.x - 12, p.y - 12, 24, 24);
                }
            }
            g2.setStroke(new BasicStroke(1));
            g2.setColor(Color.BLACK);
            for (int i = 0; i < mol.getBondCount(); ++i) {
                MolBond b = mol.getBond(i);
                Point p1 = position(b.getAtom1());
                Point p2 = position(b.getAtom2());
                g2.drawLine(p1.x, p1.y, p2.x, p2.y);
                if (b.getType() == 2 || b.getType() == 3) {
                    g2.drawString(b.getType() == 2 ? "=" : "#", (p1.x + p2.x) / 2, (p1.y + p2.y) / 2);
                }
            }
            for (int i = 0; i < mol.getAtomCount(); ++i) {
                MolAtom a = mol.getAtom(i);
                Point p = position(a);
                String charge = a.getCharge() == 0 ? "" : a.getCharge() > 0 ? "+" : "-";
                String label = (a.getAtno() == 0 ? "*" : Elements.ofNumber(a.getAtno()).symbol()) + charge;
                g2.setColor(SketchPanel.this.getBackground());
                g2.fillRect(p.x - 8, p.y - 8, 16, 14);
                g2.setColor(Color.BLACK);
                g2.drawString(label, p.x - 6, p.y + 5);
            }
        }
    }
}
