/*
 * Supplies the message text that AbstractInfoDialog displays in its alert.
 */
package app.camera.settings;

public class SupportInfoDialog
        extends AbstractInfoDialog
{
    /**
     * Must be set before show(), since onCreateDialog reads it.
     */
    public String message;
}
