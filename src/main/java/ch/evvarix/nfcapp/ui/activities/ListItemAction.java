/*
 * Base for clickable list entries: a label to display and an action run when the entry is chosen.
 */
package ch.evvarix.nfcapp.ui.activities;

public abstract class ListItemAction {
    private String label;
    public abstract void onSelected();
    public String getLabel () {return label;}
}
