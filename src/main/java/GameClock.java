/**
 * Takes care of updating some data at regular intervals.
 */

public class GameClock implements Runnable
{

  public WordGameScreen game;

  // -----

  /**
   * Creates a new <code>GameClock</code>.
   *
   * @param game  The <code>WordGameScreen</code> to be controlled by this
   *              <code>GameClock</code>.
   */
  public GameClock(WordGameScreen game)
  {
    this.game = game;
  }

  /**
   * Update the game data.
   */
  public final void run()
  {
    // Does nothing once the game's timer is cleared.
    if (game.timer == null) return;
    long time = System.currentTimeMillis();

    // Message and countdown are counted in ticks.
    if (game.messageSeconds > 0)
    {
      game.messageSeconds--;

      if (game.messageSeconds == 0)
      {
        game.message = (game.lastWord.length() > 0) ? "Last word: "+game.lastWord : null;
        game.repaintMessage();
      }
    }

    if (game.countdown > 0)
    {
      game.countdown--;
      if (game.countdown == 0) game.startTimer();
    }
    else
    {
      // The time left comes from the wall clock, so late ticks don't slow it. It is clamped at
      // zero: 120 seconds total, 130 elapsed gives 0.
      game.secondsLeft = Math.max(game.totalSeconds - ((time/1000) - game.startTimeSeconds), 0);
      game.repaintTitle();
      game.checkRoundEnd(true);
    }
  }

}
