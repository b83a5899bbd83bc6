package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
   This file panel allows to change the packed files.
*/
public class FilePanel implements ActionListener {
  /**
     The color for the contents of the lists in this panel.
  */
  public static final Color textColor= new Color(0x77, 0x22, 0);

  /**
     The table model which controls/holds the values of the package
     files view on the left.
     Only one row can be selected at the same time.
  */
  public PathTableModel tableModel;
  /**
     The table which displays the contents of the files panel's left list.
     The columns of this table are horizontally resized so that they are
     as narrow as possible.
  */
  public JTable table;
  /**
     The scroll pane which holds the table.
  */
  public JScrollPane tableScroll;
  /**
     The list model which controls/holds the values of the available
     files view on the right.
  */
  public SortedListModel listModel;
  /**
     The list which displays the available items on the right-hand side.
  */
  public JList list;
  /**
     The "<<" button which adds a file to the package. The associated newly added
     file is defined by the list's selection.
  */
  public JButton addButton;
  /**
     The ">>" button which removes a file from the package so that it appears in
     the pool of available files again.
  */
  public JButton removeButton;
  /**
     A button which invokes a file requester so that the user can add new files
     to the pool of selectable files.
  */
  public JButton browseButton;
  /**
     A button which deletes a file from the pool of selectable files.
  */
  public JButton deleteButton;
  /**
     The label above the table which explains what the table is for.
  */
  public JLabel tableLabel;
  /**
     The label above the list on the right which explains what the list
     is for.
  */
  public JLabel listLabel;

  /**
     The split pane which holds the left table panel and the right list panel.
  */
  public JComponent splitPane;

  /**
     A listener which is notified about actions of this panel to reprocess
     the command buttons.
  */
  public ExportSettings parent;

  /**
     The available files as determined with {@link #getListFiles}.
  */
  public File[] selectedFiles;

  /**
     Enables the delete button only if the selected list item is not
     marked as selected.
  */
    public final void updateDeleteButton() {
	// Delete is enabled only for an entry whose selected flag is false. The size check guards
	// against a selection index left behind by a change to the model.
	int index;
	if((index= list.getSelectedIndex()) != -1 && index<listModel.getSize()) {
	    FileEntry selItem= (FileEntry) listModel.getElementAt(index);
	    if(selItem!=null)
		deleteButton.setEnabled(!selItem.selected);
	    else
		deleteButton.setEnabled(false);
	}
	else
	    deleteButton.setEnabled(false);
    }

    /**
       Removes a list item from the list. Also adds it to the table.
    */
private final void removeListItem(int index) {
  // An index of -1 moves nothing and only adjusts the list selection.
  if(index!=-1) {
      FileItem remItem= (FileItem) listModel.getElementAt(index);
      listModel.removeItemAt(index);

      // add item to table
      TableFileItem addTableItem= new TableFileItem(false, remItem.file);
      // The new row is selected as the last row, so the table is expected to append it.
      tableModel.setValueAt(addTableItem, -1, 0);
      {
	  int rowCount= tableModel.getRowCount()-1;
	  table.setRowSelectionInterval(rowCount, rowCount);
      }
  }

  // Keeps the selection at the same position, clamped to the end. Example: with five entries,
  // removing index 4 leaves four, and index 3 is selected.
  int listCount;
  if((listCount= listModel.getSize())>0) {
      if(index>=listCount) index= listCount-1;
      list.setSelectedIndex(index);
  }
}

    /**
     * Every path that changes the panel ends with the refresh and notification below. A cancelled
     * file chooser returns before them.
     */
    public final void actionPerformed(ActionEvent event) {
	int index;
	Object source= event.getSource();
	if(addButton == source) {
	    // increase package contents:
	    // remove item from list and add it to the table
	    removeListItem(list.getSelectedIndex());
	}
	else if(removeButton == source) {
	    // decrease package contents
	    if((index= table.getSelectedRow()) != -1) {
  	        TableFileItem remTableItem= (TableFileItem) tableModel.getRow(index);
  	        FileItem remItem= remTableItem;    // copy package values
  	        boolean wasPrimary= remTableItem.primary; // copy package values

  	        // remove item from table
  	        tableModel.removeRow(index);
  	        // The remove button is enabled only with more than one row, so a row 0 still exists
  	        // after the removal and can take over the primary flag.
  	        if(wasPrimary) tableModel.setValueAt(Boolean.TRUE, 0, 0); // set primary flag on first row

  	        // now add item again to the list
  	        int listIndex;
  	        // The entry goes back into the list in sorted position, not at its old index. A result
  	        // of -1 leaves the list selection unchanged.
  	        if((listIndex= listModel.addSorted(newListItem(remItem.file)))
  	  		!= -1) list.setSelectedIndex(listIndex);
	    }
	    int rowCount;
	    // The index still holds the removed row, which the next row now occupies. It is clamped
	    // when the last row was removed.
	    if((rowCount= tableModel.getRowCount())>0 && index != -1) {
          // mark next row as selected
          if(index>=rowCount) index= rowCount-1;
          table.setRowSelectionInterval(index, index);
      }
	}
	else if(deleteButton == source) {
	    // delete selected item from the list on the right.
	    if((index= list.getSelectedIndex())!=-1) {
		// This removes the entry from the list only; the table is not touched.
		listModel.removeItemAt(index);
		// set selection
		int listCount;
		if((listCount= listModel.getSize())>0) {
		    if(index>=listCount) index= listCount-1;
		    list.setSelectedIndex(index);
		}
	    }
	}
	else if(browseButton == source) {   // add a new file to the pool
	    JFileChooser fileChooser= new JFileChooser();
	    // The chooser opens in the parent directory of the selected row. Any failure keeps the
	    // chooser's default directory.
	    if((index= table.getSelectedRow()) != -1) {
		try {
		    // directory of the selected file is used
		    TableFileItem item= (TableFileItem) tableModel.getRow(index);
		    fileChooser.setCurrentDirectory(item.file.getParentFile());
		}
		catch(Exception exc) {}
	    }
	    fileChooser.setDialogTitle(Messages.text(371));
	    fileChooser.setDialogType(fileChooser.OPEN_DIALOG);
	    fileChooser.setMultiSelectionEnabled(false);
	    // Only directories can be chosen, which is why a new entry is created with mkdirs below.
	    fileChooser.setFileSelectionMode(fileChooser.DIRECTORIES_ONLY);
	  // Breaking out of this block after one accepted choice runs the refresh. Leaving the loop by
	  // cancelling reaches the return instead.
	  fc: {
	    while(fileChooser.showOpenDialog(splitPane)==fileChooser.APPROVE_OPTION) {
		File addFile= fileChooser.getSelectedFile();

		try {
		    // The canonical form lets equals() match the known, table and list files. If it fails,
		    // the path is kept as chosen.
		    addFile= addFile.getCanonicalFile();
		} catch(Exception exc) {}

		// check for file length
		// skip drive letter
		String path= addFile.getPath();
		// Everything before the first separator is dropped. Example: "C:\data\x" is counted as
		// "\data\x", which is 7 characters.
		if((index= path.indexOf(File.separatorChar)) != -1) {
		    path= path.substring(index);
		}
		// A path of 24 or more characters needs confirmation.
		if(path.length()>=24) {
		    String[] options= new String[] {Messages.text(499), Messages.text(484)};
		    switch(JOptionPane.showOptionDialog(parent,
				Messages.format(320, new String[]{Integer.toString(path.length()),
							"24",
							addFile.toString()}),
				Messages.text(510),
			        JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE,
				null, options, options[0])) {
			// This reopens the chooser.
			case 0:  continue;    // select another file
			case 1:  break;       // keep this file
			// Closing the dialog abandons the action without any refresh.
			default: return;
		    }
		}

		// is this file already known?
		if(addFile!= null) {
		    // A known file is only moved from the list to the table. It is never added a second
		    // time.
		    File[] files= AppState.knownFiles;
		    boolean alreadyGiven= false;
		    int n= files.length;
		    while(n-- >0) {
			if(addFile.equals(files[n])) { alreadyGiven= true; break; }
		    }
		    // was this file already added?
		    if(!alreadyGiven) {
			// A file already in the table ends the action unchanged.
			n= tableModel.getRowCount();
			while(n-- > 0) {
			    if(addFile.equals(((TableFileItem) tableModel.getRow(n)).file))
				return;
			}
			n= listModel.getSize();
			while(n-- >0) {
			    if(addFile.equals(((FileEntry) listModel.getElementAt(n)).file)) {
				// remove item from list and add it to the table
				removeListItem(n);
				return;
			    }
			}
			// new item. add to table (onscreen)
			TableFileItem addTableItem= new TableFileItem(false, addFile);
			// This is a file not seen before, appended as the last row and selected.
			tableModel.setValueAt(addTableItem, -1, 0);
			{
			    int rowCount= tableModel.getRowCount()-1;
			    table.setRowSelectionInterval(rowCount, rowCount);
			}
			// Try creating this directory, so that it is visible even
			// if it is empty.
			try {
			    // A failure is ignored; the row stays in the table either way.
			    addFile.mkdirs();
			}
			catch(Exception exc) {}
		    }
		    else {
			// remove item from list and add it to the table
			n= listModel.getSize();
			while(n-- >0) {
			    if(addFile.equals(((FileEntry) listModel.getElementAt(n)).file)) {
				removeListItem(n);
				break;
			    }
			}
		    }
		}
		break fc;
	    }
	    return;    // file chooser cancelled
	  }
	}

	// Button states and column widths are recomputed from the new contents before the parent is
	// told.
	updateAddButton();
	updateButtons();
	sizeColumns();

	// notify that an action happened
	if(parent!=null)
	    parent.fileSelectionChanged();
    }

    /**
     * An entry is flagged when the file is in use. The flag disables the delete button for it.
     */
    private final FileEntry newListItem(File file) {
	File[] usedFiles= AppState.getUsedFiles();
	for(int i= usedFiles.length; i-->0; ) {
	    if(file.equals(usedFiles[i]))
		return new FileEntry(file, true);
	}
	return new FileEntry(file, false);
    }

  public
  FilePanel(ExportSettings parent) {
    // This must be set before createComponents, which passes it to the table model.
    this.parent= parent;

    createComponents();
    layoutComponents();
  }

    private final void createComponents() {
	// create the table.
	tableModel= new PathTableModel(new ArrayList(), parent);
	table= new JTable(tableModel);
	table.setForeground(textColor);
	table.setSelectionForeground(textColor);
	table.setShowGrid(false);
	table.setRowMargin(0);
	table.setShowHorizontalLines(false);
	table.setShowVerticalLines(false);
	table.getSelectionModel()
		.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	table.setAutoscrolls(false);
	// Without automatic resizing, the widths set in sizeColumns are kept as set.
	table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	table.setTableHeader(null);

	TableColumnModel columns= table.getColumnModel();
	columns.getColumn(0).setCellRenderer(new CheckRenderer());

	// create the list
	listModel= new SortedListModel(new ArrayList(), new FileEntryComparator());
	list= new JList(listModel);
	list.setCellRenderer(new ConfigCellRenderer());
	list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	list.addListSelectionListener(new SelectionChangeListener(this));

  addButton= new JButton("<<");
	addButton.addActionListener(this);
	removeButton= new JButton(">>");
	removeButton.addActionListener(this);

	// Button and label texts stay empty until updateTexts is called.
	browseButton= new JButton("");
	browseButton.addActionListener(this);
	deleteButton= new JButton("");
	deleteButton.addActionListener(this);

  tableLabel= new JLabel("");
  listLabel= new JLabel("");
  }

    public final void updateTexts() {
        tableLabel.setText(Messages.text(469));
        tableLabel.setToolTipText(Messages.text(80));

	listLabel.setText(Messages.text(195));
        listLabel.setToolTipText(Messages.text(163));

        browseButton.setText(Messages.text(75) + "...");
        browseButton.setToolTipText(Messages.text(566));
        deleteButton.setText(Messages.text(399));
        deleteButton.setToolTipText(Messages.text(603));
        addButton.setToolTipText(Messages.text(581));
        removeButton.setToolTipText(Messages.text(605));
    }

  private final void layoutComponents() {
    // Compose the left panel first.
    GridBagPanel panTable= new GridBagPanel();
    panTable.setInsets(0);

    panTable.setWeight(1.0, 0.0);
    panTable.placeAt(tableLabel, 0, 0, 2, 1);

    tableScroll= new JScrollPane(table);
    tableScroll.getViewport().setBackground(Color.white);
    tableScroll.setAutoscrolls(false);
    panTable.setWeight(1.0);
    panTable.setInsets(0, 0, 0, 5);
    panTable.placeAt(tableScroll, 0, 1, 2, 1);

    panTable.setWeight(0.0);
    panTable.setFill(0);
    panTable.setAnchor(17);
    panTable.setInsets(5, 0, 5, 5);
    panTable.placeAt(browseButton, 0, 2);
    panTable.setAnchor(13);
    panTable.setInsets(5);
    panTable.placeAt(removeButton, 1, 2);

    // Compose the right panel
    GridBagPanel panList= new GridBagPanel();
    panList.setInsets(0);

    panList.setWeight(1.0, 0.0);
    panList.setInsets(0, 5, 0, 0);
    panList.placeAt(listLabel, 0, 0, 2, 1);

    JScrollPane listScroll= new JScrollPane(list);

    panList.setWeight(1.0);
    panList.setFill(1);
    panList.setAnchor(10);
    panList.setInsets(0, 5, 0, 0);
    panList.placeAt(listScroll, 0, 1, 2, 1);

    panList.setWeight(0.0);
    panList.setFill(0);
    panList.setAnchor(17);
    panList.setInsets(5);
    panList.placeAt(addButton, 0, 2);
    panList.setAnchor(13);
    panList.setInsets(5, 5, 5, 0);
    panList.placeAt(deleteButton, 1, 2);

    // compose both panels
	splitPane= new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true,
				  panTable,
				  panList);
	((JSplitPane) splitPane).setDividerSize(3);
	splitPane.setBorder(BorderFactory.createEmptyBorder());
	
    }

  /**
   * The check column is fixed at 20 pixels. The file column is never narrower than its widest
   * entry plus 10, e.g. 180 becomes 190.
   */
  private final void sizeColumns() {
    TableColumnModel columns= table.getColumnModel();
    TableColumn col;

    col= columns.getColumn(0);
    col.setPreferredWidth(20);    // only enough space for the check mark
    col.setMinWidth(20);
    col.setMaxWidth(20);
    col= columns.getColumn(1);
    int pred= preferredColumnWidth(col)
	     +10;    // at least a bit space for odd-designed themes
    col.setPreferredWidth(pred);
    col.setMinWidth(pred);
    col.setMaxWidth(Integer.MAX_VALUE);
  }

  /**
     Computes the preferred column width for a given column in the
     associated table.

     @param col the table column for which the preferred width is to
     be computed.

     @return the preferred width for the column.
  */
  private final int preferredColumnWidth(TableColumn col) {
    // An empty table gives 0, so the file column is then 10 pixels wide.
    int colPred= 0;
    int colIndex= col.getModelIndex();
    // The renderer of row 0 is used for every row.
    TableCellRenderer renderer= table.getCellRenderer(0, colIndex);
    if(renderer!=null) {
      TableModel model= table.getModel();
      for(int row= model.getRowCount(); row-->0; ) {
        Object cellValue= model.getValueAt(row, colIndex);
	  Component component= renderer.getTableCellRendererComponent(table, cellValue, false, false, row, colIndex);
        int preferred= component.getPreferredSize().width;
        if(preferred>colPred) colPred= preferred;
      }
    }
    return colPred;
  }

  /**
     Returns all files of the table. The first item in the array is the primary
     file.
  */
    public final File[] getFilesOrdered() {
	// The primary file comes first, then the other rows in table order. With no primary row, table
	// order is kept.
	int rows= tableModel.getRowCount();
	File[] result= new File[rows];
      int next= 0;

      for(int i= 0; i<rows; i++) {
	  TableFileItem addFile= (TableFileItem) tableModel.getRow(i);
	  FileItem fileItem= addFile;     // copy values
	  if(addFile.primary) {
              result[next++]= fileItem.file;
	      break;
	  }
      }

      for(int i= 0; i<rows; i++) {
	  TableFileItem addFile= (TableFileItem) tableModel.getRow(i);
	  FileItem fileItem= addFile;     // copy values
	  if(!addFile.primary) {
              result[next++]= fileItem.file;
          }
      }
    return result;
  }

  public final File[] getListFiles() {
      // The files come in sorted list order.
      ArrayList allItems= (ArrayList) listModel.getItems(); // contents from list on the right
      File[] result=new File[allItems.size()];
      for(int i=0;i<result.length;i++) {
	  result[i]= ((FileEntry) allItems.get(i)).file;
      }

      return result;
  }

    /**
       Returns the panel which this object controls.
    */
    public final JComponent getPanel() {
        return splitPane;
    }

    public final void updateButtons() {
        boolean enabled= (listModel.getSize()>0);
	addButton.setEnabled(enabled);
	updateDeleteButton();
    }

    /**
     * The first file becomes the primary row. An empty array fails at files[0].
     */
    public final void setFiles(File[] files) {
        // build table contents
        int n= files.length;
        ArrayList tableItems= new ArrayList(n);
        tableItems.add(new TableFileItem(true, files[0]));
        for(int i=1;i<n;i++) {
	    tableItems.add(new TableFileItem(false, files[i]));
	}
        tableModel.setRows(tableItems);

        // build list contents
        File[] usedFiles= AppState.knownFiles;
        listModel.clearItems();
        // Known files that are not in the package fill the list.
        addListFile:
	for(int i= 0; i<usedFiles.length; i++) {
	    File file= usedFiles[i];
	    int m= n;
	    while(m-- >0) { // is this file already selected?
		if(file.equals(files[m])) continue addListFile;
	    }
	    listModel.addSorted(newListItem(file));
	}

      // This is a snapshot of the files available right after loading.
      selectedFiles= getListFiles();

      // Sets the active table rows etc.
      table.setRowSelectionInterval(0, 0);

      if(listModel.getSize()>0) list.setSelectedIndex(0);

      updateAddButton();
      updateButtons();
      sizeColumns();
  }

public final void updateAddButton() {
	// Requiring two rows keeps the package from being emptied by the remove button.
	boolean enabled= (tableModel.getRowCount()>1);
	removeButton.setEnabled(enabled);
    }
}
