/*
 * Runnable whose run method returns immediately without doing anything.
 */
package app.media.scan;

public class NoopTask
        implements Runnable
{
    @Override
    public void run()
    {
    }
}
