/*
 * Runnable bound to a ContextHandler; when run, it reads the handler's controller and, if that is
 * set, casts it to CameraTwoHelper.
 */
package app.media.scan;

import app.camera.helper.CameraTwoHelper;

public class CallbackRunner
        implements Runnable
{
    public final ContextHandler owner;

    public CallbackRunner(ContextHandler owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        if (owner.controller != null)
        {
            CameraTwoHelper controller = (CameraTwoHelper)owner.controller;
        }
    }
}
