/*
 * Builds a wizard page that shows a read-only text with two grouped radio buttons beneath it and
 * reports the user's choice to the wizard. Next stays disabled until either button has been
 * clicked once; confirmStep then returns 12 when No is selected and 1 otherwise. updateTexts fills
 * every visible string from message ids, since the constructor creates the text area, label and
 * buttons with empty text.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;

public class LicensePanel extends BasePanel implements ActionListener {
  public JTextArea textArea;
  public JLabel infoLabel;
  
  public JRadioButton radioYes, radioNo;
  public boolean clicked = false;
  
  
  /**
   * Both radio buttons share this listener; only the first click sets clicked and asks the parent
   * to refresh its buttons, so later clicks cause no further updates.
   */
  public final void actionPerformed( final ActionEvent e ) {
  	if( ! clicked ) {
  		clicked = true;
  		parent.updateButtons();
  	}
  }

  
  public LicensePanel( final WizardFrame parent ) {
    super( parent );
		setBorder( BorderFactory.createEmptyBorder() );
		
		textArea = new JTextArea( 15, 40 );
    textArea.setEditable( false );
    textArea.setLineWrap( false );
    textArea.setWrapStyleWord( false );
    textArea.setBackground( new Color( 240, 240, 240 ) );
    textArea.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 0 ) );
    
    final JScrollPane scrollPane = new JScrollPane( textArea );
    scrollPane.setBorder( BorderFactory.createEmptyBorder() );
    scrollPane.setHorizontalScrollBarPolicy( javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
    
    infoLabel = new JLabel();
		
		// Neither button starts selected, so the user must pick one explicitly; the ButtonGroup
		// below makes the two mutually exclusive.
		radioYes = new JRadioButton( "", false );
    radioYes.addActionListener( this );
    radioYes.setOpaque( false );
    
    radioNo = new JRadioButton( "", false );
    radioNo.addActionListener( this );
    radioNo.setOpaque( false );
    
    final ButtonGroup group = new ButtonGroup();
    group.add( radioYes );
    group.add( radioNo );
    
    setWeight( 1.0 );
    setInsets( 0 );
    addComponent( scrollPane, 0, 0 );
    
    setWeight( 1.0, 0.0 );
    addComponent( new JSeparator(), 0, 1 );

    setInsets( 15, 10, 0, 5 );
    addComponent( infoLabel, 0, 2 );
    
    setInsets( 5, 5, 0, 5 );
    addComponent( radioYes, 0, 3 );

    setInsets( 0, 5, 5, 5 );
    addComponent( radioNo, 0, 4 );
  }

  
  public final void updateTexts() {
  	final String text = new StringBuffer()
  		.append( Messages.text( 388 ) )
  		.append( Messages.format( 574, "professional" ) )
  		.toString();
  	
  	textArea.setText( text );
  	// Moves the caret to the start so the scroll pane shows the top of the newly set text.
  	textArea.setCaretPosition( 0 );
  	
    setComponentText( infoLabel, 583 );
    setComponentText( radioYes, 15 );
    setComponentText( radioNo, 296 );
		
    parent.showStatus( 184 );
  }

  
  public final void onShown() {
		radioYes.grabFocus();
  }

  
	public final int confirmStep( final int state ) {
    return radioNo.isSelected() ? 12 : 1;
	}


	public final boolean isSkipEnabled() {
  	return false;
  }
  
  
  public final boolean isNextEnabled() {
  	return clicked;
  }
  
}
