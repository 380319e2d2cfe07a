package calbezo;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.ImageObserver;

/**
 *  A Frame to show the logo, credits and version.
 */
public class About extends Frame implements ActionListener {

  /**
   *  A Canvas to hold the logo.
   */
  static class Logo extends Canvas implements ImageObserver {

    Image img;
    private final About about;

    /**
     * Holds the frame so the logo can show it once the image has fully loaded.
     */
    public Logo(About about, Image img) {
      this.about = about;
      this.img = img;
    }

    public void paint(Graphics g) {
      if (this.img != null) {
        g.drawImage(this.img, 0, 0, this);
      } 
      
    }


    public Dimension getMinimumSize() {
      // Fixed size, so pack() makes room for the logo even before the image has arrived.
      return new Dimension(194, 121);
    }


    public Dimension getPreferredSize() {
      return new Dimension(194, 121);
    }


    /**
     *  Respond to notification from Java that the image has loaded.
     *
     * @param img       The image we are notifying about
     * @param infoflags notification flags
     * @param x         x coordinate
     * @param y         y coordinate
     * @param width     width of the image
     * @param height    height of the image
     * @return          true if we want more info
     */
    public boolean imageUpdate(Image img, int infoflags,
        int x, int y, int width, int height) {
      // The frame is shown once all bits are in, or without the logo when loading fails.
      // Returning false stops further updates; returning true asks for more.
      if ((infoflags & (ImageObserver.ALLBITS | ImageObserver.ERROR)) != 0) {
        about.show();
        return false;
      }
      else {
        return true;
      }
    }
  }

  /**
   *  A listener to detect delete window events.
   */
  static class Closer extends WindowAdapter {
    private final About about;

    Closer(About about) {
      this.about = about;
    }

    public void windowClosing(WindowEvent e) {
      // Only hides the frame, so it can be shown again without rebuilding it.
      about.setVisible(false);
    }
  }

  /**
   *  A listener to detect and respond to button clicks.
   *
   * @param evt The ActionEvent
   */
  public void actionPerformed(ActionEvent evt) {
    // The OK button hides the frame, just as closing the window does.
    this.setVisible(false);
  }


  /**
   *  Constructor for the About object
   *
   * @param img the image of the logo to display
   */
  public About(Image img) {
    this.setBackground(Color.white);
    Canvas logo = new Logo(this, img);
    this.setLayout(new BorderLayout());
    Panel center = new Panel();
    center.add(logo);
    this.add(center, "Center");
    this.add(new Label("CalbeZo Version 1.5.1  Released 16th Jan 2001",
        Label.CENTER), "North");
    Panel south = new Panel();
    south.setLayout(new GridLayout(2, 1));
    south.add(new Label("See http://www.sample-vendor.example/calbezo", Label.CENTER));
    Button ok = new Button("OK");
    south.add(ok);
    ok.addActionListener(this);
    this.add(south, "South");
    this.addWindowListener(new Closer(this));
    // Sizes the frame from the preferred sizes, including the fixed logo size.
    pack();
    // Starts loading with the logo as observer, so the frame appears from imageUpdate, or from
    // here when the image has already loaded.
    if (this.prepareImage(img, logo)) {
      show();
    }
  }
}
