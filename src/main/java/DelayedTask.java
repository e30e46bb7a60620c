import java.util.TimerTask;

/**
 * Runs on the Timer thread. A game screen's clock is handed to the event thread; otherwise
 * runTimedAction is called directly on the timer thread.
 */
public class DelayedTask extends TimerTask
{
    public Main main;
    public WordGameScreen screen;
    public int action;

    public DelayedTask(Main main, WordGameScreen screen, int action)
    {
        this.main = main;
        this.screen = screen;
        this.action = action;
    }

    // Called when the timer fires
    public final void run()
    {
        // A non-null screen takes precedence over action.
        if (screen != null)
        {
            // Tick the game clock on the event thread
            Main.display.callSerially(screen.clock);
        }
        else
        {
            // Run the main method
            main.runTimedAction(action);
        }
    }
}
