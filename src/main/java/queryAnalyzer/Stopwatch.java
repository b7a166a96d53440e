/*
 * Measures the time between start() and stop() in milliseconds.
 */
package queryAnalyzer;

public class Stopwatch
{
    private long startTime = 0;
    private long stopTime = 0;

    public void start()
    {
        startTime = System.currentTimeMillis();
    }

    public void stop()
    {
        stopTime = System.currentTimeMillis();
    }

    public long getElapsedTime()
    {
        return stopTime - startTime;
    }
}
