/*
 * Provides the structure-checking status-bar label of a sketch panel: it runs the checker runner
 * on the panel's molecule, shows progress and problem counts, marks problem atoms and bonds in the
 * document, and applies fixes from a problem dialog or a per-atom/bond menu. One instance is
 * cached per panel in a client property. Panel property changes drive it: a "mol" change resets
 * lastCheckedHash and restarts automatic checking, while progressTimer polls the runner and, once
 * checking ends, records the molecule's hash, repaints the marks and hands the results to the
 * fixer selection panel. lastCheckedHash decides whether a new check is needed and whether fix
 * menus are offered. The fixing flag keeps molecule edits made by fixes from restarting checks.
 */
package beldetia.marvin.sketch.swing.modules.checker;

import beldetia.checkers.CheckerSeverity;
import beldetia.checkers.InvalidChecker;
import beldetia.checkers.StructureChecker;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.runner.CheckerRunner;
import beldetia.fixers.StructureFixer;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.util.Environment;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Statusbar Component to do a Structure Checking in the background.
 */
public final class CheckerStatusbarComponent extends JPanel {

	private static final long serialVersionUID = 7124433789220634935L;

	/**
	 * Fired on the sketch panel as false to true when a check starts and true to false when it
	 * ends, so outside listeners can follow the running state.
	 */
	public static final String PROPERTY_KEY_CHECKER_RUNNING = "StructureCheckerRunning";

	/**
	 * Client-property key under which getInstance stores the one component of a sketch panel.
	 */
	private static final String CHECKER_PROPERTY_KEY = "SketchPanel.checkerStatusbarComponent";

	private static final String CHECKER_TITLE = "Structure Checker";
	private static final String TOOLTIP_DISABLED = "<html>Structure Checking is <b>disabled</b>"
			+ "<br>"
			+ "Click to check manually"
			+ "<br>"
			+ "Right-Click to enable automatic checking" + "</html>";

	private static final String TOOLTIP_ENABLED = "<html>Structure Checking is <b>enabled</b>"
			+ "<br>"
			+ "Click to check manually"
			+ "<br>"
			+ "Right-Click to disable automatic checking" + "</html>";

	private static final String TOOLTIP_PROBLEMS = "<html>Structure Checker found some problems."
			+ "<br>"
			+ "Click for problem list"
			+ "<br>"
			+ "Right-Click to disable automatic checking" + "</html>";

	private static final String TOOLTIP_FIXING = "<html>Structure Checker is <b>fixing</b></html>";
	private static final String TOOLTIP_RUNNING = "<html>Structure Checker is <b>running</b></html>";

	private static final String TOOLTIP_INVALID_CONFIG = "<html>Structure Checker configuration contains invalid checkers!</html>";

	private static final String TEXT_NO_PROBLEMS = "<html><font style='font-weight:normal;'>No Problems</font></html>";
	/**
	 * The %i placeholder is not a format specifier: updateStatusLabel swaps it for the result
	 * count with replaceFirst.
	 */
	private static final String TEXT_PROBLEMS = "<html><font style='font-weight:normal;'>Problems: %i</font></html>";
	private static final String TEXT_FIXING = "<html><font style='font-weight:normal;'>Fixing</font></html>";
	private static final String BLANK_TEXT = " ";

	/**
	 * Preferred size in the disabled state only, so the label shrinks to its icon; the other
	 * states use LABEL_SIZE to leave room for text or the progress bar drawn from x = 20.
	 */
	private static final Dimension ICON_SIZE = new Dimension(16, 16);
	private static final Dimension LABEL_SIZE = new Dimension(120, 16);

	private static final Color OK_COLOR = Color.GREEN.darker();
	private static final Color ERROR_COLOR = Color.RED;
	private static final Color RUNNING_COLOR = Color.DARK_GRAY;
	private static final Color FIXING_COLOR = Color.DARK_GRAY;

	// delay of the timer that controlls the status icon repainting
	private static final int REPAINT_DELAY_MS = 200;

	// delay of the timer that controlls the autochecking of the structure
	private static final int AUTO_CHECK_DELAY_MS = 1000;

	private static final int FIX_DELAY_MS = 1000;

	// color used for marking the problem atoms/bonds
	private static final Color LIGHT_MARK_COLOR = new Color(255, 220, 220);
	/**
	 * Chosen by getMarkColor: the light pair on a white background and the dark/red pair on a
	 * black one, where the first of each pair marks all problems and the second marks the selected
	 * result.
	 */
	private static final Color LIGHT_MARK_STRONG_COLOR = new Color(255, 175, 175);
	private static final Color DARK_MARK_COLOR = new Color(100, 0, 0);
	private static final Color RED_MARK_COLOR = new Color(255, 0, 0);

	/**
	 * Falls back to a fixed color when the current look and feel has no value for this key.
	 */
	private static final Color PROGRESS_FOREGROUND = UIManager.getColor("ProgressBar.selectionForeground") != null ? UIManager.getColor("ProgressBar.selectionForeground") : Color.BLACK;

	private static final Color PROGRESS_BACKGROUND = UIManager.getColor("ProgressBar.selectionBackground") != null ? UIManager.getColor("ProgressBar.selectionBackground") : Color.LIGHT_GRAY;

	// icons
	private static final Icon ENABLED_ICON = new ImageIcon(CheckerStatusbarComponent.class.getResource("/beldetia/icons/marvin/checker/statusbar-checker-enabled.png"));
	private static final Icon DISABLED_ICON = new ImageIcon(CheckerStatusbarComponent.class.getResource("/beldetia/icons/marvin/checker/statusbar-checker-disabled.png"));
	private static final Icon ERROR_ICON = new ImageIcon(CheckerStatusbarComponent.class.getResource("/beldetia/icons/marvin/checker/statusbar-checker-error.png"));
	private static final Icon WARNING_ICON = new ImageIcon(CheckerStatusbarComponent.class.getResource("/beldetia/icons/marvin/checker/statusbar-checker-warning.png"));
	private static final Icon PROGRESS_ICON = new ImageIcon(CheckerStatusbarComponent.class.getResource("/beldetia/icons/marvin/checker/statusbar-checker-progress.png"));

	private final SketchPanel sketchPanel;

	private JLabel checkerLabel = null;

	private JLabel invalidConfigLabel = null;

	/**
	 * getGrinvCC value of the molecule the current results belong to; -1 means no valid results,
	 * so the next check always runs.
	 */
	private long lastCheckedHash = -1;

	private boolean autoCheckEnabled = false;

	/**
	 * True while performFix or performFixAll runs; it suppresses the automatic restart on molecule
	 * changes and gives the label its fixing look.
	 */
	private boolean fixing = false;

	/**
	 * Stays true until the first progress poll sees the runner still checking, so the bar is not
	 * painted for checks that end before that poll.
	 */
	private boolean progressHidden = true;

	private FixerSelectionPanel fixerSelectionPanel = null;

	private JDialog problemDialog = null;

	private CheckerRunnerDisplay runnerDisplay = null;

	private FixAllRunnerDisplay fixAllRunnerDisplay = null;

	/**
	 * Progress of the running check from 0 to 100, computed in updateProgress and drawn by the
	 * label.
	 */
	private int progressPercent = 0;

	/**
	 * Get the cached instance of this component.
	 */
	public synchronized static CheckerStatusbarComponent getInstance(
			final SketchPanel sketchPanel) {
		CheckerStatusbarComponent component = (CheckerStatusbarComponent) sketchPanel
				.getClientProperty(CHECKER_PROPERTY_KEY);
		if (component == null) {
			component = new CheckerStatusbarComponent(sketchPanel);
			sketchPanel.putClientProperty(CHECKER_PROPERTY_KEY, component);
		}
		return component;
	}

	/**
	 * Delegates to the cached instance; the result is null when the menu cannot be built, as
	 * described in getLocalFixMenu.
	 */
	public static JMenu getFixerMenu(final MolAtom atom,
			final SketchPanel sketchPanel) {
		return getInstance(sketchPanel).getLocalFixMenu(atom);
	}

	public static JMenu getFixerMenu(final MolBond bond,
			final SketchPanel sketchPanel) {
		return getInstance(sketchPanel).getLocalFixMenu(bond);
	}

	// the timer that performs the check automatically
	private final Timer autoCheckTimer = new Timer(AUTO_CHECK_DELAY_MS,
			new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					autoCheckTimer.stop();
					startAutoChecking();
				}
			});

	/**
	 * Polls the runner every REPAINT_DELAY_MS until updateProgress sees that checking has ended
	 * and stops it.
	 */
	private final Timer progressTimer = new Timer(REPAINT_DELAY_MS,
			new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					updateProgress();

				}

			});

	private CheckerStatusbarComponent(final SketchPanel sketchPanel) {

		this.sketchPanel = sketchPanel;
		this.sketchPanel.addPropertyChangeListener(moleculeChangeListener);
		// A click on the canvas refreshes the selection panel with whatever atom or bond is under
		// the pointer.
		this.sketchPanel.getCanvas().addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				getFixerSelectionPanel().updateObjectAtPointer(
						CheckerStatusbarComponent.this.sketchPanel
								.getObjectAtPointer());
			}
		});
		
		// The first poll comes after a full second and later ones every 200 ms, which keeps the
		// progress bar hidden for checks that finish quickly.
		progressTimer.setInitialDelay(AUTO_CHECK_DELAY_MS);

		add(getInvalidConfigLabel());
		add(getCheckerLabel());
		setOpaque(false);
		// Takes over the panel's current auto-check flag; when it is on, this starts a check right
		// away.
		setAutoCheckEnabled(sketchPanel.isAutoCheckStructure());
	}

	/**
	 * Created hidden; updateStatusLabel shows it only when the runner's configuration holds an
	 * InvalidChecker.
	 */
	private JLabel getInvalidConfigLabel() {
		if (invalidConfigLabel == null) {
			invalidConfigLabel = new JLabel(WARNING_ICON);
			invalidConfigLabel.setToolTipText(TOOLTIP_INVALID_CONFIG);
			invalidConfigLabel.setVisible(false);
		}
		return invalidConfigLabel;
	}

	private final PropertyChangeListener moleculeChangeListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(final PropertyChangeEvent evt) {
			if (evt.getPropertyName().equalsIgnoreCase("mol")) {
				// The old results no longer belong to the edited molecule, so the next check must
				// run.
				lastCheckedHash = -1;
				if (!fixing && isAutoCheckEnabled()) {
					// Turning auto checking off and on again cancels any running check, clears the
					// marks and starts a check on the new molecule; edits made by a fix are
					// skipped here because the fix starts its own check.
					setAutoCheckEnabled(false);
					setAutoCheckEnabled(true);
				}

				// The panel is always marked dirty, but the invalidated view is shown only when no
				// automatic check is about to replace the results.
				updateDirtyState(!fixing && !isAutoCheckEnabled());
			} else if (evt.getPropertyName().equalsIgnoreCase(
					"objectAtPointer")) {
				getFixerSelectionPanel().updateObjectAtPointer(
						evt.getNewValue());
			} else if (evt.getPropertyName().equalsIgnoreCase(
					"autoCheckStructure")) {
				// Parsed from the value's string form, so both a Boolean and the string "true" in
				// any case enable checking.
				setAutoCheckEnabled(Boolean.parseBoolean(evt.getNewValue()
						.toString()));
			}
		}
	};

	/**
	 * While the runner is checking, only the percentage is refreshed, e.g. current 3 of length 12
	 * gives 3 / 12 * 100 = 25. Once it has stopped, the run is finished: the hash is recorded, the
	 * timer stopped, the marks and the selection panel updated and the end of the run fired.
	 */
	private synchronized void updateProgress() {
		if (getRunner().isChecking()) {
			progressHidden = false;
			progressPercent = (int) (((float) getRunner().getCurrent())
					/ getRunner().getProgessLength() * 100f);
			getCheckerLabel().repaint();
		} else {
			lastCheckedHash = sketchPanel.getMol().getGrinvCC();
			progressTimer.stop();
			paintProblems();
			getFixerSelectionPanel().setCheckerResultList(getRunner());
			getFixerSelectionPanel().updateObjectAtPointer(
					sketchPanel.getObjectAtPointer());
			if (Environment.APPLET && problemDialog != null
					&& problemDialog.isVisible()) {
				try {
					// Switching always-on-top on and off brings the open problem dialog in front
					// in applet mode; any failure is ignored.
					problemDialog.setAlwaysOnTop(true);
					problemDialog.setAlwaysOnTop(false);
				} catch (Exception e) {
					// ignore;
				}
			}
			sketchPanel.firePropertyChange(PROPERTY_KEY_CHECKER_RUNNING, true,
					false);
		}
	}

	private boolean isRunnerActive() {
		// Checks runnerDisplay first so that asking does not create a runner display.
		return runnerDisplay != null && getRunner().isChecking();
	}

	private JLabel getCheckerLabel() {
		if (checkerLabel == null) {
			// Label that paints a progress bar with a percentage over its text area while an
			// automatic check runs.
			checkerLabel = new JLabel() {

				private static final long serialVersionUID = -8859646293320272935L;

				@Override
				protected void paintComponent(final Graphics g) {
					super.paintComponent(g);
					// The bar is drawn only during an automatic check that has had at least one
					// progress poll and not while fixing.
					if (!fixing && isRunnerActive() && !progressHidden) {

						Graphics2D g2 = (Graphics2D) g.create();
						g2.setColor(checkerLabel.getBackground());
						// Covers everything right of the 20-pixel icon area so the label's own
						// text does not show through.
						g2.fillRect(20, 0, checkerLabel.getWidth(),
								checkerLabel.getHeight());

						g2.setColor(PROGRESS_BACKGROUND);
						g2.drawRect(20, 0, checkerLabel.getWidth() - 21,
								checkerLabel.getHeight() - 1);

						// Fill width scales the inner width by the percentage, e.g. a 120-pixel
						// label at 50% gives (120 - 21) / 100 * 50 = 49.5, cut to 49 pixels.
						g2.fillRect(
								20,
								0,
								(int) ((checkerLabel.getWidth() - 21) / 100f * progressPercent),
								checkerLabel.getHeight());

						g2.setColor(PROGRESS_FOREGROUND);
						// XOR mode keeps the text readable over both the filled and the unfilled
						// part of the bar.
						g2.setXORMode(PROGRESS_BACKGROUND);
						g2.setFont(g2.getFont().deriveFont(Font.PLAIN));
						g2.drawString("Checking: " + progressPercent + "%", 22,
								13);
						// Disposes only the copy made by create, leaving the caller's Graphics
						// state as it was.
						g2.dispose();
					}
				}
			};

			checkerLabel.addMouseListener(new MouseAdapter() {

				@Override
				public void mouseClicked(final MouseEvent e) {
					if (e.getButton() == MouseEvent.BUTTON1) {
						// left click: check and display the problem list
						performCheck();
					} else if (e.getButton() == MouseEvent.BUTTON3) {
						// right click: toggle automatic checking
						setAutoCheckEnabled(!isAutoCheckEnabled());
					}
				}
			});

			// checkerLabel is already assigned at this point, so the getCheckerLabel calls inside
			// updateStatusLabel do not come back into this branch.
			updateStatusLabel();
		}
		return checkerLabel;
	}

	/**
	 * Adds a stronger mark for one result on top of the existing marks without clearing them; for
	 * a null result the mark gets null atom and bond arrays.
	 */
	public void paintProblem(final StructureCheckerResult result) {
		MolAtom[] atoms = null;
		MolBond[] bonds = null;

		if (result != null) {
			atoms = result.getAtoms().toArray(
					new MolAtom[result.getAtoms().size()]);
			bonds = result.getBonds().toArray(
					new MolBond[result.getBonds().size()]);
		}

		MDocument mdoc = sketchPanel.getDocument(0);
		if (mdoc != null) {
			mdoc.addCheckerMark(new MDocument.CheckerMark(atoms, bonds, getInstance(
					sketchPanel).getMarkColor(false)));
		}

		sketchPanel.repaint();
	}

	/**
	 * Paint problematic points on the molecule.
	 */
	public void paintProblems() {
		final List<MolAtom> atoms = new ArrayList<MolAtom>();
		final List<MolBond> bonds = new ArrayList<MolBond>();

		final List<StructureCheckerResult> results = getRunner().getResultList();
		if (results != null) {
			for (final StructureCheckerResult result : results) {
				if (result != null) {
					atoms.addAll(result.getAtoms());
					bonds.addAll(result.getBonds());
				}
			}
		}

		final MolAtom[] atomArray = new MolAtom[atoms.size()];
		final MolBond[] bondArray = new MolBond[bonds.size()];

		final MDocument mdoc = sketchPanel.getDocument(0);
		if (mdoc != null) {

			// Clearing first keeps marks from piling up, as this runs on every selection change
			// and every finished check.
			mdoc.clearCheckerMarks();

			mdoc.addCheckerMark(new MDocument.CheckerMark(atoms.toArray(atomArray), bonds
					.toArray(bondArray), getMarkColor(true)));
		}

		paintProblem(getFixerSelectionPanel().getSelectedResult());

		updateStatusLabel();
	}

	/**
	 * For backgrounds other than pure white or black the brightness is shifted and wrapped into
	 * 0..1, e.g. brightness 0.9 gives (0.9 + 0.25) % 1 = 0.15 for the base mark and (0.9 + 0.5) %
	 * 1 = 0.4 for the strong one, keeping hue and saturation.
	 */
	Color getMarkColor(final boolean base) {
		final Color bg = sketchPanel.getBackground();
		if (bg.equals(Color.WHITE)) {
			return base ? LIGHT_MARK_COLOR : LIGHT_MARK_STRONG_COLOR;
		} else if (bg.equals(Color.BLACK)) {
			return base ? DARK_MARK_COLOR : RED_MARK_COLOR;
		} else {
			final float[] hsb = Color.RGBtoHSB(bg.getRed(), bg.getGreen(),
					bg.getBlue(), null);
			hsb[2] = (hsb[2] + (base ? 0.25f : 0.5f)) % 1;
			return Color.getHSBColor(hsb[0], hsb[1], hsb[2]);
		}
	}

	/**
	 * Start the checking process on the current molecule (used for automatic
	 * checking)
	 */
	public void startAutoChecking() {
		synchronized (this) {
			final Molecule baseMol = sketchPanel.getMol();
			// Nothing happens when the molecule still has the hash of the last finished check.
			if (baseMol.getGrinvCC() != lastCheckedHash) {
				if (getRunner().isChecking()) {
					// A check still running on an older molecule is cancelled before the runner
					// gets the new one.
					getRunner().cancel();
				}
				getFixerSelectionPanel().showWaitView();
				progressPercent = 0;
				getRunner().setMolecule(baseMol);
				getRunner().check();
				progressHidden = true;
				// From here progressTimer polls the runner, and updateProgress finishes the run
				// once isChecking turns false.
				progressTimer.start();
				// Called after the timer has started, so the label shows its running state.
				updateStatusLabel();
				sketchPanel.firePropertyChange(PROPERTY_KEY_CHECKER_RUNNING,
						false, true);
				getCheckerLabel().repaint();
			}
		}
	}

	/**
	 * @return the runner
	 */
	public CheckerRunner getRunner() {
		return getRunnerDisplay().getRunner();
	}

	/**
	 * Forces the runner container of this statusbar component to refresh itself
	 * and load the checker configuration.
	 */
	public void forceCheckerConfigReload() {
		// After the runner is reset the old results are void, so the hash is cleared and either a
		// fresh automatic check starts or the view is marked invalidated and the marks are
		// removed.
		getRunnerDisplay().resetRunner();
		lastCheckedHash = -1;
		if (isAutoCheckEnabled()) {
			startAutoChecking();
		} else {
			updateDirtyState(true);
			sketchPanel.getDocument(0).clearCheckerMarks();
			sketchPanel.repaint();
		}
	}

	public boolean isAutoCheckEnabled() {
		return autoCheckEnabled;
	}

	/**
	 * The flag is written back to the sketch panel. Enabling starts a check unless a fix is
	 * running; disabling stops the timer, cancels an active check and removes all marks.
	 */
	public void setAutoCheckEnabled(final boolean autoCheckEnabled) {
		this.autoCheckEnabled = autoCheckEnabled;
		sketchPanel.setAutoCheckStructure(autoCheckEnabled);
		updateStatusLabel();
		if (autoCheckEnabled) {
			if (!fixing) {
				startAutoChecking();
			}
		} else {
			autoCheckTimer.stop();
			if (isRunnerActive()) {
				getRunner().cancel();
			}
			sketchPanel.getDocument(0).clearCheckerMarks();
			sketchPanel.repaint();
		}
	}

	/**
	 * Perform checking if it is needed and show the problem dialog.
	 */
	public void performCheck() {
		// With a failed configuration the click does nothing; the label then shows "Check
		// Settings".
		if (!isConfigured()) {
			return;
		}
		Cursor prevCursor = sketchPanel.getCurrentCursor();
		sketchPanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// The runner display runs the check only when the molecule changed since the last finished
		// check; otherwise the dialog shows the existing results.
		if (lastCheckedHash != sketchPanel.getMol().getGrinvCC()) {
			sketchPanel.firePropertyChange(PROPERTY_KEY_CHECKER_RUNNING,
					false, true);
			getFixerSelectionPanel().showWaitView();
			getRunnerDisplay().start();
			sketchPanel.firePropertyChange(PROPERTY_KEY_CHECKER_RUNNING, true,
					false);
			// Recorded after the run, so later calls and the fix menus reuse these results until
			// the molecule changes.
			lastCheckedHash = sketchPanel.getMol().getGrinvCC();
		}
		getFixerSelectionPanel().setCheckerResultList(getRunnerDisplay().getRunner());
		sketchPanel.showWindow(getProblemDialog());

		getProblemDialog().setVisible(true);
		// Painting the marks and restoring the cursor are queued as a later event, after the
		// dialog has been shown.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				if (Environment.APPLET && problemDialog != null
						&& problemDialog.isVisible()) {
					try {
						problemDialog.setAlwaysOnTop(true);
						problemDialog.setAlwaysOnTop(false);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				paintProblems();
				sketchPanel.setCursor(prevCursor);
			}
		});
	}

	public void cancelCheck() {
		getRunnerDisplay().stop();
	}

	/**
	 * Start the fixing process with the given fix.
	 * 
	 * @param fix
	 *            the fix to apply
	 */
	public void performFix(final CheckerResultWrapper fix) {
		fixing = true;
		getFixerSelectionPanel().showWaitView();
		updateStatusLabel();
		Cursor prevCursor = sketchPanel.getCurrentCursor();
		sketchPanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		if (fix != null) {
			final List<StructureFixer<?>> fixers = getRunner().getFixers(fix);
			if (!fixers.isEmpty()) {
				sketchPanel.getEditor().historize(true);
				// The wrapper's selected index picks one of the fixers the runner offers for this
				// result.
				fixers.get(fix.getSelectedIndex()).fix(fix.getResult());
				sketchPanel.repaint();
			}
		}
		sketchPanel.repaint();
		sketchPanel.setCursor(prevCursor);
		// The explicit check here replaces the restart that the molecule-change listener skipped
		// while fixing was true.
		if (isAutoCheckEnabled()) {
			startAutoChecking();
		} else {
			getFixerSelectionPanel().showInvalidatedView();
		}
		fixing = false;
		updateStatusLabel();
	}

	/**
	 * Runs every fixer in the selection panel's current list through the fix-all display and then
	 * opens the problem dialog.
	 */
	public void performFixAll() {
		fixing = true;
		updateStatusLabel();
		Cursor prevCursor = sketchPanel.getCurrentCursor();
		boolean wasAutoChecking = isAutoCheckEnabled();
		// Set on the field and not through setAutoCheckEnabled, so no check is cancelled, no marks
		// are cleared and the panel's flag is left as it is.
		autoCheckEnabled = false;
		sketchPanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		getFixAllRunnerDisplay().setFixerList(getFixerSelectionPanel().getCurrentFixers());
		getFixAllRunnerDisplay().start();
		paintProblems();
		sketchPanel.repaint();
		sketchPanel.setCursor(prevCursor);
		// fixing is still true here, so restoring the flag through the setter does not start a
		// check.
		setAutoCheckEnabled(wasAutoChecking);
		// With the hash set to the current molecule, the performCheck below sees no change and
		// opens the dialog without running the runner again.
		lastCheckedHash = sketchPanel.getMol().getGrinvCC();
		fixing = false;
		updateStatusLabel();
		performCheck();
	}

	/**
	 * Does nothing until the selection panel exists, so that a molecule change alone does not
	 * create it.
	 */
	private void updateDirtyState(boolean fixInvalidationAssumed) {
		// view can be null
		if (fixerSelectionPanel == null)
			return;
		getFixerSelectionPanel().setDirty(true);
		if (fixInvalidationAssumed) {
			getFixerSelectionPanel().showInvalidatedView();
		}
	}

	/**
	 * States are checked in priority order: fixing, then a running check, then auto checking
	 * (unconfigured, with problems, or clean), then disabled.
	 */
	private void updateStatusLabel() {
		if (fixing) {
			getCheckerLabel().setIcon(PROGRESS_ICON);
			getCheckerLabel().setToolTipText(TOOLTIP_FIXING);
			getCheckerLabel().setForeground(FIXING_COLOR);
			getCheckerLabel().setText(TEXT_FIXING);
			getCheckerLabel().setPreferredSize(LABEL_SIZE);
		} else if (progressTimer.isRunning()) {
			getCheckerLabel().setIcon(PROGRESS_ICON);
			getCheckerLabel().setToolTipText(TOOLTIP_RUNNING);
			getCheckerLabel().setForeground(RUNNING_COLOR);
			getCheckerLabel().setText(BLANK_TEXT);
			getCheckerLabel().setPreferredSize(LABEL_SIZE);
		} else if (isAutoCheckEnabled()) {
			if (!isConfigured()) {
				getCheckerLabel().setIcon(ERROR_ICON);
				getCheckerLabel().setForeground(ERROR_COLOR);
				getCheckerLabel().setText("Check Settings");
				getCheckerLabel().setPreferredSize(LABEL_SIZE);
			} else if (getRunner().getResultList() != null
					&& getRunner().getResultList().size() > 0) {
				boolean notFixableIssueFound = false;
				for (int index = 0; index < getRunner().getResultList().size()
						&& !notFixableIssueFound; index++) {
					notFixableIssueFound = getRunner().getResultList().get(
							index).getSource().getDescriptor().getSeverity()
							.equals(CheckerSeverity.ERROR);
				}
				getCheckerLabel().setIcon(
						notFixableIssueFound ? ERROR_ICON : WARNING_ICON);
				getCheckerLabel().setToolTipText(TOOLTIP_PROBLEMS);
				getCheckerLabel().setForeground(ERROR_COLOR);
				getCheckerLabel().setText(
						TEXT_PROBLEMS.replaceFirst("%i", String
								.valueOf(getRunner().getResultList().size())));
				getCheckerLabel().setPreferredSize(LABEL_SIZE);
			} else {
				getCheckerLabel().setIcon(ENABLED_ICON);
				getCheckerLabel().setToolTipText(TOOLTIP_ENABLED);
				getCheckerLabel().setForeground(OK_COLOR);
				getCheckerLabel().setText(TEXT_NO_PROBLEMS);
				getCheckerLabel().setPreferredSize(LABEL_SIZE);
			}
		} else {
			getCheckerLabel().setIcon(DISABLED_ICON);
			getCheckerLabel().setToolTipText(TOOLTIP_DISABLED);
			getCheckerLabel().setForeground(RUNNING_COLOR);
			getCheckerLabel().setText(BLANK_TEXT);
			getCheckerLabel().setPreferredSize(ICON_SIZE);
		}
		getInvalidConfigLabel().setVisible(hasInvalidChecker());
	}

	/**
	 * Looks only at an existing runner display, so it never creates one just to answer.
	 */
	private boolean hasInvalidChecker() {
		if (runnerDisplay != null && runnerDisplay.getRunner() != null) {
			for (StructureChecker<?> checker : runnerDisplay.getRunner()
					.getCheckerConfiguration()) {
				if (checker instanceof InvalidChecker) {
					return true;
				}
			}
		}
		return false;
	}

	private CheckerRunnerDisplay getRunnerDisplay() {
		if (runnerDisplay == null) {
			runnerDisplay = new CheckerRunnerDisplay(sketchPanel);
		}
		return runnerDisplay;
	}

	/**
	 * @return the fixAllRunnerDisplay
	 */
	private FixAllRunnerDisplay getFixAllRunnerDisplay() {
		if (fixAllRunnerDisplay == null) {
			fixAllRunnerDisplay = new FixAllRunnerDisplay(sketchPanel);
			// Shares the status component's runner, so fix-all works on the same checker
			// configuration and results.
			fixAllRunnerDisplay.setRunner(getRunner());
		}
		return fixAllRunnerDisplay;
	}

	private FixerSelectionPanel getFixerSelectionPanel() {
		if (fixerSelectionPanel == null) {
			fixerSelectionPanel = new FixerSelectionPanel(this);
			// Each change of the selected problem repaints the marks so the newly selected result
			// gets the strong color.
			fixerSelectionPanel
					.addListSelectionListener(new ListSelectionListener() {

						@Override
						public void valueChanged(ListSelectionEvent e) {
							paintProblems();
						}
					});
		}
		return fixerSelectionPanel;
	}

	private JDialog getProblemDialog() {
		if (problemDialog == null) {
			problemDialog = DialogFactory.createDialog(SwingUtilities
					.getWindowAncestor(sketchPanel), getFixerSelectionPanel(),
					CHECKER_TITLE, sketchPanel, true);
			problemDialog.addHierarchyListener(new HierarchyListener() {

				@Override
				public void hierarchyChanged(HierarchyEvent e) {
					// Once the dialog stops showing it is disposed and dropped, so the next
					// performCheck builds a new one; the listener is removed first so disposal
					// does not call it again.
					if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0L
							&& e.getSource() instanceof Window
							&& !((Window) e.getSource()).isShowing()
							&& problemDialog != null) {
						problemDialog.removeHierarchyListener(this);
						problemDialog.dispose();
						problemDialog = null;
						// With auto checking on, the marks of all problems stay without a selected
						// one; otherwise every mark is removed.
						if (isAutoCheckEnabled()) {
							getFixerSelectionPanel().clearSelection();
							paintProblems();
						} else {
							sketchPanel.getDocument(0).clearCheckerMarks();
						}
					}
				}
			});
			problemDialog.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent evt) {
					// Closing goes through the panel's hideWindow, which pairs with the showWindow
					// call in performCheck.
					sketchPanel.hideWindow(problemDialog);
				}
			});
			problemDialog.setTitle(CHECKER_TITLE);
		}

		return problemDialog;
	}

	/**
	 * Obtain the fix menu for an atom or bond.
	 * 
	 * @param object
	 *            MolAtom or MolBond, otherwise its ignored
	 * @return the menu or <tt>null</tt>
	 */
	protected JMenu getLocalFixMenu(final Object object) {
		final JMenu fixMenu = new JMenu("Fix");
		if (lastCheckedHash == sketchPanel.getMol().getGrinvCC()) {
			final List<StructureCheckerResult> results = getRunner().getResultList();
			if (object != null
					&& (object instanceof MolAtom || object instanceof MolBond)) {

				for (final StructureCheckerResult result : results) {
					final List<?> objList = object instanceof MolAtom ? result
							.getAtoms() : result.getBonds();
					boolean addedToMenu = false;
					// The loop stops at the first match, so each result adds at most one entry.
					for (int index = 0; index < objList.size()
							&& !addedToMenu; index++) {
						if (objList.get(index) == object) {
							addedToMenu = true;
							final List<StructureFixer<?>> fixers = getRunner().getFixers(
									result);
							if (fixers != null && !fixers.isEmpty()) {
								// One fixer gives a plain item named by the result; several give a
								// submenu with one item per fixer, named by the fixer's
								// descriptor.
								if (fixers.size() == 1) {
									JMenuItem fixItem = new JMenuItem(
											new AbstractAction() {
												private static final long serialVersionUID = 2254741152344930452L;

												@Override
												public void actionPerformed(
														ActionEvent e) {
													sketchPanel
															.getEditor()
															.historize(true);
													fixers.get(0)
															.fix(result);
													sketchPanel.repaint();
												}
											});
									fixItem.setText(result.getLocalMenuName());
									fixMenu.add(fixItem);
								} else {
									JMenuItem fixItem = new JMenu();
									for (final StructureFixer<?> fixer : fixers) {
										JMenuItem subItem = new JMenuItem(
												new AbstractAction() {
													private static final long serialVersionUID = 2254741152344930452L;

													@Override
													public void actionPerformed(
															ActionEvent e) {
														sketchPanel
																.getEditor()
																.historize(true);
														fixer.fix(result);
														sketchPanel.repaint();
													}
												});
										subItem.setText(fixer.getDescriptor()
												.getName());
										fixItem.add(subItem);
									}
									fixItem.setText(result.getLocalMenuName());
									fixMenu.add(fixItem);
								}
							}
						}
					}
				}
				return fixMenu;
			}
		}
		return null;
	}
	
	public boolean isConfigured() {
		// Reports on the runner display's configuration, creating the display if needed.
		return !getRunnerDisplay().isFailedConfig();
	}

}
