package accessibility;

import android.os.Bundle;
import android.view.View;

/**
 * Command to be executed on an View in response to an accessibility action.
 */
public interface AccessibilityViewCommand {

    /**
     * Perform the command on a given view.
     *
     * @param view The view on which to perform the command.
     * @param args The optional command arguments.
     * @return True if the action was performed.
     */
    boolean performCommand(View view, CommandArguments args);

    /**
     * The variant classes add no members; they differ only by type and all carry the inherited
     * extras.
     */
    final class ArgumentsVariantD extends CommandArguments {
    }

    final class ArgumentsVariantF extends CommandArguments {
    }

    final class ArgumentsVariantE extends CommandArguments {
    }

    final class ArgumentsVariantH extends CommandArguments {
    }

    final class ArgumentsVariantG extends CommandArguments {
    }

    final class ArgumentsVariantC extends CommandArguments {
    }

    final class ArgumentsVariantB extends CommandArguments {
    }

    /**
     * Abstract class for commands arguments.
     */
    abstract class CommandArguments {
        /**
         * Package-private and null until setExtras is called; the given bundle is stored as is,
         * not copied.
         */
        Bundle extras;

        /**
         * Sets the extra data associated with this command.
         *
         * @param extras The associated extras.
         */
        public void setExtras(Bundle extras) {
            this.extras = extras;
        }
    }
}
