/*
 * Runs a page-by-page wizard: a subclass supplies the pages array and createPage, and buildUi
 * wires the buttons to listeners, shows the first page and centres the frame. showPage creates
 * each page once, caches it in pages and swaps it into the centre, wrapping scrollable pages in
 * the shared scroll pane. Button labels and enabled states are re-read from the current page on
 * every page switch and language toggle. exitOrFinish either exits after confirmation or hands
 * control to onFinished.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * The frame of the set-up wizard: the page shown (a BasePanel), the status bar on top
 * and the Exit, language, Skip and Next buttons below. Wizard supplies the pages.
 */
public abstract class WizardFrame
        extends JFrame
{
  public Object registrationResult;

  public StatusBar statusBar;

  /**
   * Filled lazily by showPage. A subclass must allocate it before buildUi, since showPage indexes
   * it directly.
   */
  public BasePanel pages[];
  public int currentIndex;
  public BasePanel currentPage;
  public JButton exitButton;
  public JButton nextButton;
  public JButton toggleButton;
  public JButton skipButton;
  
  public JScrollPane scrollPane;

  public WizardFrame(String title)
  {
  		super(title);
        setIconImage(AppIcons.frameIcon);
        try
        {
                // A look-and-feel failure is ignored and the default remains.
                UIManager.setLookAndFeel(new AppLookAndFeel());
        }
        catch(Exception e) { }        
  }

  public final void buildUi(int page)
  {
        // Closing goes through WindowCloseListener, which asks before exiting, instead of closing
        // the frame directly.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowCloseListener(this));

        // The labels start empty; updateLabels fills them in the current language once a page
        // exists.
        exitButton = new JButton("");
        exitButton.addActionListener(new ExitConfirmListener(this));
        toggleButton = new JButton("");
        toggleButton.addActionListener(new LanguageToggleListener(this));
        skipButton = new JButton("");
        skipButton.addActionListener(new SkipListener(this));
        nextButton = new JButton("");
        nextButton.addActionListener(new SelectNextListener(this));

        statusBar = new StatusBar();
        statusBar.addMouseListener(new HelpClickListener(this));

        scrollPane = new JScrollPane();
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        
        GridPanel layout = new GridPanel();
        layout.setWeight(1.0, 0.0);
        layout.addAt(new JSeparator(), 0, 0, GridBagConstraints.RELATIVE, 1);
        layout.setInsets(5, 10, 5, 5);
        layout.setFill(GridBagConstraints.NONE);
        layout.setAnchor(GridBagConstraints.WEST);
        layout.addAt(exitButton, 0, 1);
        layout.setInsets(5);
        layout.setAnchor(GridBagConstraints.CENTER);
        layout.addAt(toggleButton, 1, 1);
        layout.setAnchor(GridBagConstraints.EAST);
        layout.addAt(skipButton, 2, 1);
        layout.setWeight(0.0);
        layout.setInsets(5, 5, 5, 10);
        layout.setAnchor(GridBagConstraints.EAST);
        layout.addAt(nextButton, 3, 1);

        Container content = getContentPane();
        content.setLayout(new BorderLayout());
        content.add(BorderLayout.NORTH, statusBar);
        content.add(BorderLayout.SOUTH, layout);
        if (content instanceof JComponent)
          ((JComponent)content).setBorder(BorderFactory.createEmptyBorder());

        showPage(page);
        updateLabels();
        layout.repaint();
        pack();

        Dimension d = getSize();
        Dimension scr = getToolkit().getScreenSize();
        // Centres the frame; for example, a 600-pixel-wide frame on a 1920-pixel screen gets x =
        // 960 - 300 = 660.
        setLocation((scr.width >> 1) - (d.width >> 1), (scr.height >> 1) - (d.height >> 1));       
        
        setVisible(true);
  }

  public final void showPage(int pageNo)
  {
    BasePanel page;
    // A page is created once and then reused. If createPage returns null, nothing changes and the
    // old page stays.
    if ((page = pages[pageNo]) == null)
      page = createPage(pageNo);
        
      Container content = getContentPane();          

      if (page != null)
      {
        if (currentPage != null)
        {
          // A scrollable page sits inside scrollPane, so scrollPane is the component to remove.
          if (currentPage.isScrollable())
            content.remove(scrollPane);
          else
            content.remove(currentPage);
	  content.invalidate();
          invalidate();
        }
        currentIndex = pageNo;
        currentPage = page;
        pages[currentIndex] = currentPage;
                    
        // currentPage must be set first, since both updates read from it.
        updateLabels();
        updateButtons();
  
        if (currentPage.isScrollable())
        {
          scrollPane.setViewportView(currentPage);
          content.add("Center", scrollPane);
	}
	else
        {
          content.add(BorderLayout.CENTER, currentPage);
        }

        getContentPane().validate();
        validate();
        repaint();

        Dimension sizeBefore = getSize();
        int width = sizeBefore.width;
        int height = sizeBefore.height;

        // The frame only grows: from 500x400 with a packed size of 520x380, it becomes 522x400.
        pack();
        Dimension size = getSize();
        if (size.width > width)
          width = size.width + 2;
        if (size.height > height)
          height = size.height + 2;
        setSize(width, height);        
        
        invalidate();
        validate();
        repaint();

        // The page is notified only after sizing and layout are done.
        currentPage.onShown();
     }
  }
  
  public void updateLabels()
  {
    exitButton.setText(Messages.text(259));
    toggleButton.setText(Messages.text(AppState.isGerman() ? 74 : 175));
    skipButton.setText(Messages.text(492));
    // Reads currentPage, so this may run only after a page has been shown.
    nextButton.setText(Messages.text(currentPage.getNextTextId()));
    setButtonEnabled(toggleButton, currentPage.isToggleEnabled());      
    currentPage.updateTexts();
  }

  public final void showStatus(int statusId)
  {
    // A negative id clears slot 1 by passing null.
    statusBar.setMessage(1, statusId >= 0 ? Messages.text(statusId) : null);
  }

  public final void showStatus(int slot, int statusId)
  {
    statusBar.setMessage(slot, statusId >= 0 ? Messages.text(statusId) : null);
  }

  public abstract BasePanel createPage(int pageNo);

  public abstract void goToPage(int page);

  public abstract void finish();

  public abstract void onFinished();

  public final void setButtonEnabled(JComponent button, boolean enabled)
  {
    // Moves focus on first, so it doesn't stay on a control that is about to be disabled.
    if (!enabled && button.isEnabled() && button.hasFocus())
      button.transferFocus();
    button.setEnabled(enabled);
  }

  public final void updateButtons()
  {
    setButtonEnabled(skipButton, currentPage.isSkipEnabled());
    setButtonEnabled(nextButton, currentPage.isNextEnabled());
  }

  public final String findHelpPage(String name)
  {
    String langDir = AppState.getLanguage();
    File root = new File(AppState.appDir, "mm3tools/www.de/WebAssistant/professional/");
    File page = new File(root, langDir + "/" + name + ".html");
    if (!page.isFile())
    {
      // Falls back to en when the language is de, and to de for any other language.
      page = new File(root, ("de".equals(langDir) ? "en" : "de") + "/" + name + ".html");
    }
    return page.isFile() ? "file:///" + page.toString() : null;
  }

  // true asks before exiting; false closes this frame and calls onFinished()
  public final void exitOrFinish(boolean ask)
  {
    if (ask)
    {
      if (JOptionPane.showConfirmDialog(this, Messages.text(182),
                                        Messages.text(403), JOptionPane.YES_NO_OPTION)
          == JOptionPane.YES_OPTION)
      {
        // Answering no, or closing the dialog, leaves the wizard open.
        System.exit(130);
      }
    }
    else
    {
      try
      {
        // Switches back to the Metal look and feel and refreshes this frame before handing over to
        // onFinished.
        UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
        SwingUtilities.updateComponentTreeUI(this);
      }
      catch(Exception e) {}
      setVisible(false);
      dispose();
      onFinished();
    }
  }
}
