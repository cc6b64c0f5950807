package dsp.gui.framework;

import dsp.util.Logger;

import javafx.application.Platform;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * Maintains a stack of edits to a model.
 * This includes executing, undoing and redoing them.
 */
public class UndoManager {

    /**
     * The newest edit is at index 0. The first undoIndex entries are currently undone and can be
     * redone; the rest are applied.
     */
    ObservableList<Undoable> undoStack = FXCollections.observableArrayList();
    private ObservableList<Undoable> redoables = FXCollections.observableArrayList();

    int undoIndex = 0;
    /**
     * A value of 0 or less disables trimming of the stack.
     */
    int maxUndoSize = 50;

    SimpleBooleanProperty modifiedFlag;

    UndoContext context;

    public UndoManager(UndoContext context) {
        this.context = context;
        modifiedFlag = new SimpleBooleanProperty();
    }

    /**
     * Execute and add an item to the stack
     * @param undoable The undoable object to execute
     */
    public final void execute(Undoable undoable) {

        // also store selection state to restore later
        undoable.setSelectionState(context.getSelection().getSelectables());

        // The selection was captured above, at call time. The rest runs later on the FX
        // application thread, in call order with undo and redo.
        Platform.runLater(new Runnable() {

            public void run() {
                try {

                    //******** 1. copy state of model before change *********
                    String prevModel = null;
                    try {

                        // Snapshot of the whole model before the edit. Undo restores it for
                        // non-delta edits, and the failure path below restores it too.
                        prevModel = context.getDataModel().backupToString();

                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }

                    undoable.setSnapshot(prevModel);


                    //*********** 2. Manage undo list ********************

                    // 2a. clear previous redo steps if present when new change is executed
                    if (undoIndex > 0) {

                        // A new edit discards the redo branch, which is the first undoIndex
                        // entries; e.g. undoIndex 2 drops the two newest.
                        int k = 0;
                        while (k < undoIndex) {
                            if (undoStack.size() > 0) {
                                undoStack.remove(0);
                            }
                            k++;
                        }
                        undoIndex = 0;
                    }

                    // 2b. limit size to max undo size
                    if (maxUndoSize > 0) {
                        // Trims the oldest entries, which sit at the end of the list.
                        while (undoStack.size() > maxUndoSize) {
                            undoStack.remove(undoStack.size() - 1);
                        }
                    }

                    //******** 3. execute the command *******
                    try {
                        Logger.log("Do: " + undoable.getDescription());
                        // If apply throws, the edit is not pushed and the modified flag stays
                        // unchanged.
                        undoable.apply(context);
                        undoable.setApplied(true);

                        //******** 4. put on stack and finish ********
                        undoStack.add(0, undoable);

                        // reset redoables to reflect updated undo stack
                        updateRedoList();

                        modifiedFlag.set(true);
                    } catch (Exception e) {

                        // Caught an exception, revert to previous model
                        Logger.logSevere(e);

                        try {
                            // Rolls the model back to the snapshot taken before apply.
                            context.getDataModel().restoreFromString(prevModel);
                        } catch (Exception e2) {
                            // at this point we at least need to inform the user we couldn't revert the model back to a valid state
                            Logger.logToGui(e);
                            AniAlertManager.showAlert(Logger.Severity.High_GuiDialog, e2.getMessage());
                        }

                    }
                } catch (Exception e) {

                    // in case of Exception just print stack trace
                    e.printStackTrace();
                }

            }

        });
    }

    /**
     * Undo the last command that was executed
     */
    public final void undo() {

        Platform.runLater(new Runnable() {

            public void run() {
                try {
                    if (undoStack.size() <= 0) return;

                    // step down one undo
                    if (undoIndex < undoStack.size()) {

                        // The entry at undoIndex is the newest edit that is still applied.
                        Undoable u = undoStack.get(undoIndex);
                        Logger.log("Undo: " + u.getDescription());

                        if (u.isDelta()) {
                            // we can manually undo this change
                            u.undo(context);
                        } else {

                            // we need to reset to the previous state stored with the given Undoable
                            String prevState = u.getSnapshot();
                            try {
                                // Non-delta edits are reverted by replacing the whole model with
                                // its pre-edit snapshot.
                                context.getDataModel().restoreFromString(prevState);
                            } catch (Exception e) {
                                throw new RuntimeException(e); //RuntimeException to rethrow
                            }

                        }
                        u.setApplied(false);
                        // Moves the boundary one step toward older edits; redo moves it back.
                        undoIndex++;

                        // reset redoables to reflect updated undo stack
                        updateRedoList();

                        modifiedFlag.set(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }

            }
        });

    }

    /**
     * Redo the last undo that was performed
     */
    public final void redo() {

        Platform.runLater(new Runnable() {

            public void run() {
                // Nothing has been undone, so there is nothing to redo.
                if (undoIndex <= 0) return;

                undoIndex--;

                Undoable u = undoStack.get(undoIndex);
                Logger.log("Redo: " + u.getDescription());
                undoStack.set(undoIndex, u);
                // Redo always re-applies through apply(), never through a snapshot, even for
                // non-delta edits.
                u.apply(context);
                u.setApplied(true);

                // reset redoables to reflect updated undo stack
                updateRedoList();

                modifiedFlag.set(true);
            }

        });
    }

    private void updateRedoList() {

        redoables.clear();

        int i = undoIndex;
        while (i < undoStack.size()) {
            redoables.add(undoStack.get(i));
            i++;
        }
    }

    public final SimpleBooleanProperty modifiedProperty() {
        return modifiedFlag;
    }

    public final void setModified(boolean state) {
        modifiedFlag.set(state);
    }

    public final void clear() {
        undoStack.clear();
        redoables.clear();
        undoIndex = 0;
        // Besides dropping all history, this marks the model as unmodified.
        modifiedFlag.set(false);
    }
}
