package calbezo;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

class SimpleDialog extends Dialog implements ActionListener, FocusListener
{
  // Member variables
  public static final int USER_INPUT = 0, USER_CONFIRM = 1,
                          USER_ACK = 2, USER_THREE = 3;
  private TextField     userTF;
  private boolean       isCancelled, wasNo;

  /**
   * The dialog is modal, so show blocks until a button hides it. isCancelled starts true, so
   * closing it any other way counts as cancelled. Every caller hands in a Frame of its own, which
   * is released with the dialog once it is answered.
   */
  public boolean showDialog()
  {
    isCancelled = true;
    wasNo = false;
    this.show();
    getOwner().dispose();
    return !isCancelled;
  }

  public boolean wasNo()
  {
    return wasNo;
  }

  public void setText(String newText)
  {
    userTF.setText(newText);
  }

  /**
   * userTF exists only for USER_INPUT dialogs.
   */
  public String getResult()
  {
    return userTF.getText();
  }

  // Focus listening methods
  public void focusGained(FocusEvent e)
  {
    // Passes dialog focus on to the text field. It is registered only for USER_INPUT.
    userTF.requestFocus();
  }

  public void focusLost(FocusEvent e)
  {
  }

  // Command handling methods
  public void actionPerformed(ActionEvent e)
  {
    // Buttons are recognised by their label, so these strings must match the ones created in the
    // constructor.
    if(e.getSource() instanceof Button)
    {
      String button = ((Button)(e.getSource())).getLabel();
      if(button.equals("Cancel"))
      {
        isCancelled = true;
        this.setVisible(false);
      }
      else if(button.equals("OK") || button.equals("Yes"))
      {
        isCancelled = false;
        this.setVisible(false);
      }
      else if(button.equals("No"))
      {
        // No still returns true from showDialog, so callers check wasNo to tell it from Yes.
        isCancelled = false;
        wasNo = true;
        this.setVisible(false);
      }
    }
    else if(e.getSource() == userTF)
    {
      isCancelled = false;
      this.setVisible(false);
    }
  }

  public SimpleDialog(Frame parent, String question, int whatType)
  {
    super(parent, "Pic Emulator", true);
    Container buttonPanel;
    Button button;

    // Add common objects
    this.setBackground(SystemColor.control);
    this.setLayout(new BorderLayout());
    this.add("North", new Label(question));
    this.add("South", buttonPanel = new Panel(new FlowLayout(FlowLayout.RIGHT)));
    // Add and listen to the answer buttons
    if(whatType!=USER_THREE)
    {
      buttonPanel.add(button = new Button("OK"));
      button.addActionListener(this);
    }
    else
    {
      buttonPanel.add(button = new Button("Yes"));
      button.addActionListener(this);
      buttonPanel.add(button = new Button("No"));
      button.addActionListener(this);
    }
    if(whatType!=USER_ACK)
    {
      buttonPanel.add(button = new Button("Cancel"));
      button.addActionListener(this);
    }

    // Add any specific objects
    if(whatType==USER_INPUT)
    {
      userTF = new TextField();
      this.add("Center", userTF);
      userTF.addActionListener(this);
      this.addFocusListener(this);
    }

    // Sort out the width and height issues
    this.pack();
  }
};
