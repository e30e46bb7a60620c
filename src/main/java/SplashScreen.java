import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows one image centred on white. Its first display starts the boot thread.
 */
public class SplashScreen extends BaseScreen
{
    // Image
    public Image splashImage = null;
    
    // Static flag to view if the thread has been started
    public static boolean started = false;

    public SplashScreen(Main main, String imageName)
    {
        // Construct the base class
        super(main, null);

        // Load the splash image
        splashImage = main.loadImage(imageName);
    }

    // Called when the screen needs to be painted
    public final void paint(Graphics g)
    {
        // Fill the background
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, width, height);

        // Draw the image
        if (splashImage != null)
        {
            g.drawImage(splashImage, width / 2, height / 2, Graphics.VCENTER | Graphics.HCENTER);
        }
    }

    // Called when the screen is displayed
    public final void showNotify()
    {
        // If active, ignore
        if (started)
        {
            return;
        }
        // The static flag means only the first splash starts a thread. That thread's run() finds
        // pendingAction at 0 and boots; the exit splash starts nothing.
        started = true;
        
        // Create and start the thread work
        Thread thread = new Thread(main);
        thread.start();
    }
}
