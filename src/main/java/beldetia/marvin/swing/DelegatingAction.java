package beldetia.marvin.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;

/**
 * A named action that hands its events on to its listeners, with itself as source and its command.
 */
public class DelegatingAction extends AbstractAction {

    private final String actionCommand;
    private final List<ActionListener> listeners = new ArrayList<ActionListener>();

    public DelegatingAction(String actionCommand, String name) {
        super(name);
        this.actionCommand = actionCommand;
    }

    public void addActionListener(ActionListener listener) {
        listeners.add(listener);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        for (ActionListener listener : listeners) {
            listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, actionCommand));
        }
    }
}
