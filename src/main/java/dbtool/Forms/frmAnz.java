/*
 * Shows a modal dialog that collects what to read out of the databases: which databases, which
 * element kinds (tables, triggers, stored procedures, data), which procedures, a table that maps
 * source client numbers to target client numbers, an option for tables without a client number,
 * and a target folder. Each change to the database selection rebuilds the client table from the
 * first selected database that contains an XXMAND table. The Ok handler checks the choices in a
 * fixed order, asks before using a non-empty folder, and passes everything to a frmProzess
 * progress dialog. The Back handler hides this dialog and shows the main window again.
 */
package dbtool.Forms;

import com.mivorio.cabs.db.DBTools;

import dbtool.Modules.CheckBoxJList;
import dbtool.Modules.FileOpenBox;
import dbtool.Modules.Layout;
import dbtool.Modules.Main;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

@SuppressWarnings("serial")
public class frmAnz extends JDialog
{
	private static final long serialVersionUID=1L;
	private final int WIDTH=500;
	private final int HEIGHT=670;
	
	/**
	 * Holds this dialog so the inner listener classes can pass it as the parent of message boxes
	 * and of frmProzess.
	 */
	frmAnz frmanz;
	/**
	 * Progress dialog of the current run. It is null until the first run is started.
	 */
	frmProzess frmprozess;
	frmMain frmmain;
	FileOpenBox fobPath;
	
	private CheckBoxJList lstDB;
	private CheckBoxJList lstEl;
	private CheckBoxJList lstVerf;
	private JTable tabDB;
	private JCheckBox chkCreateNonMandants; 
	
	/**
	 * Shows the wait cursor on the main window while the controls are built. The constructor does
	 * not return until the modal dialog is hidden, because setVisible(true) comes last.
	 */
	public frmAnz(frmMain frmmain)
	{		
		super(frmmain);
		this.frmmain=frmmain;		
		frmanz=this;
		frmmain.setCursor(new Cursor(Cursor.WAIT_CURSOR));		
		Layout.getDialogLayout(this,WIDTH,HEIGHT,"Datenbank auslesen");
		this.setDefaultCloseOperation(HIDE_ON_CLOSE);
		this.add(Layout.getCABSHeader(WIDTH),BorderLayout.CENTER);
		this.setResizable(false);
		
		JLabel lblVorhandeneDBs=new JLabel("vorhandene Datenbanken");
		lblVorhandeneDBs.setFont(new Font("Verdana",Font.BOLD,11));
		lblVorhandeneDBs.setBounds(10,40,200,30);
		this.add(lblVorhandeneDBs);
		
		lstDB=new CheckBoxJList();
		// Every selection change in the database list rebuilds the client table through refresh().
		lstDB.addListSelectionListener(new ListSelectionListener()
		{
		      public void valueChanged(ListSelectionEvent evt)
		      {
		    	  refresh();
		      }
		});
		lstDB.setFont(new Font("Verdana",Font.BOLD,11));
		lstDB.setBorder(BorderFactory.createLoweredBevelBorder());
		lstDB.setBounds(10,65,400,150);
		try
		{
			DBTools dbt=DBTools.getInstance();
			// If getDatabases returns null or throws, the list stays empty. The exception is only
			// printed.
			if(dbt.getDatabases(Main.con_)!=null)
			{
				lstDB.setListData(dbt.getDatabases(Main.con_));				
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		JScrollPane jspLstDB=new JScrollPane(lstDB);
		jspLstDB.setBounds(10,65,230,250);
		this.add(jspLstDB);
		
		JLabel lblElemente=new JLabel("auszulesende Elemente");
		lblElemente.setFont(new Font("Verdana",Font.BOLD,11));
		lblElemente.setBounds(250,40,200,30);
		this.add(lblElemente);
		
		lstEl=new CheckBoxJList();
		lstEl.setFont(new Font("Verdana",Font.BOLD,11));
		lstEl.setBorder(BorderFactory.createLoweredBevelBorder());
		lstEl.setBounds(10,65,400,150);
		String[] saList={"Tabellen","Trigger","Gespeicherte Prozeduren","Daten"};
		lstEl.setListData(saList);
		// Checks all four elements at the start. This runs before the listener is added, so no
		// event reaches it while lstVerf, tabDB and chkCreateNonMandants are still null.
		lstEl.setSelectionInterval(0,3);
		lstEl.addListSelectionListener(new ListSelectionListener()
		{
		      public void valueChanged(ListSelectionEvent evt)
		      {
		    	  // The procedure list, the client table and the option are enabled only while
		    	  // "Daten" is among the checked elements. The loop returns at the first match; if
		    	  // nothing matches, the code falls through to disable them.
		    	  if(lstEl.getSelection()!=null)
		    	  {
			    	  for(int i=0;i<lstEl.getSelection().length;i++)
			    	  {
						if(lstEl.getSelection()[i].equals("Daten"))
						{
							lstVerf.setEnabled(true);
							tabDB.setEnabled(true);
							chkCreateNonMandants.setEnabled(true);
							return;
						}
			    	  }
		    	  }
		    	  lstVerf.setEnabled(false);
		    	  tabDB.setEnabled(false);
		    	  chkCreateNonMandants.setEnabled(false);
		      }
		});
		JScrollPane jspLstEl=new JScrollPane(lstEl);
		jspLstEl.setBounds(250,65,230,95);
		this.add(jspLstEl);
		
		JLabel lblVerfahren=new JLabel("vorhandene Verfahren");
		lblVerfahren.setFont(new Font("Verdana",Font.BOLD,11));
		lblVerfahren.setBounds(250,155,200,30);
		this.add(lblVerfahren);
		
		lstVerf=new CheckBoxJList();
		lstVerf.setFont(new Font("Verdana",Font.BOLD,11));
		lstVerf.setBorder(BorderFactory.createLoweredBevelBorder());
		lstVerf.setBounds(10,250,400,150);
		try
		{
			DBTools dbt=DBTools.getInstance();
			// The procedure list is filled only when the database query for the same connection
			// returns a list. getVerfahren itself is called without a connection.
			if(dbt.getDatabases(Main.con_)!=null)
			{
				lstVerf.setListData(dbt.getVerfahren());				
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		JScrollPane jspLstVerf=new JScrollPane(lstVerf);
		jspLstVerf.setBounds(250,180,230,135);
		this.add(jspLstVerf);
		
		tabDB=new JTable();
		// If the model cannot be built, the dialog is disposed and the constructor returns before
		// the remaining controls are added and before the dialog is shown.
		try
		{
			tabDB.setModel(getTabDBModel());
		}
		catch(Exception ex)
		{
			this.dispose();
			return;
		}
		// Registered for Object.class. The plain model returned when an XXMAND table is found
		// reports Object for every column, so this renderer is what draws its Boolean cells as
		// checkboxes.
		tabDB.setDefaultRenderer(Object.class,new BooleanCellRenderer());
		tabDB.setBounds(10,65,400,150);
		tabDB.setFont(new Font("Verdana",Font.PLAIN,11));
		tabDB.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		tabDB.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);		
		tabDB.setColumnSelectionAllowed(false);
		tabDB.setRowSelectionAllowed(false); 
		JTableHeader header=tabDB.getTableHeader();
		tabDB.setRowHeight(20);
		header.setFont(new Font("Verdana",Font.BOLD,11));
		header.setReorderingAllowed(false);
		// Column 0 keeps the table's default editor here, whereas refresh() also gives it a
		// ColCellEditor.
		TableColumn tcActive=tabDB.getColumnModel().getColumn(0);
		tcActive.setPreferredWidth(50);
		TableColumn tcBefore=tabDB.getColumnModel().getColumn(1);
		tcBefore.setPreferredWidth(100);
		// ColCellEditor returns a component only for column 0, and for column 3 on rows other than
		// the base row. Columns 1 and 2 get none.
		tcBefore.setCellEditor(new ColCellEditor());
		TableColumn tcName=tabDB.getColumnModel().getColumn(2);
		tcName.setPreferredWidth(200);
		tcName.setCellEditor(new ColCellEditor());
		TableColumn tcAfter=tabDB.getColumnModel().getColumn(3);
		tcAfter.setPreferredWidth(100);
		tcAfter.setCellEditor(new ColCellEditor());
		JScrollPane jspTabDB=new JScrollPane(tabDB);
		jspTabDB.setBounds(10,330,470,200);
		jspTabDB.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		jspTabDB.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		// After wrapping, the table's parent is the scroll pane's viewport. Making it white fills
		// the area below the last row, so this line must come after the JScrollPane is created.
		tabDB.getParent().setBackground(java.awt.Color.WHITE);
		this.add(jspTabDB);
		
		chkCreateNonMandants=new JCheckBox("Tabellen ohne Mandantennummer zusätzlich auslesen");
		chkCreateNonMandants.setBounds(10,540,400,20);
		chkCreateNonMandants.setFont(new Font("Verdana",Font.BOLD,11));
		this.add(chkCreateNonMandants);
		
		JLabel lblZielpfad=new JLabel("Zielpfad:");
		lblZielpfad.setBounds(10,570,70,20);
		lblZielpfad.setFont(new Font("Verdana",Font.BOLD,11));
		this.add(lblZielpfad);	
		
		fobPath=new FileOpenBox();
		fobPath.setBounds(80,570,400,20);
		// Only folders can be chosen, and the path can only be set through the chooser.
		fobPath.setAcceptFoldersOnly(true);
		fobPath.setReadOnly(true);
		fobPath.setFont(new Font("Verdana",Font.PLAIN,11));
		this.add(fobPath);		
		
		JButton btnBack=new JButton();
		btnBack.setText("Zurück");
		btnBack.setFont(new Font("Verdana",Font.BOLD,11));
		btnBack.setBounds(10,605,120,25);
		btnBack.addActionListener(new btnBackACL());
		this.add(btnBack);		
		
		JButton btnOk=new JButton();
		btnOk.setText("Fertigstellen");
		btnOk.setFont(new Font("Verdana",Font.BOLD,11));
		btnOk.setBounds(360,605,120,25);
		btnOk.addActionListener(new btnOkACL());
		// Pressing Enter anywhere in the dialog triggers the Ok handler.
		this.getRootPane().setDefaultButton(btnOk);
		this.add(btnOk);					
		
		frmmain.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		this.setModal(true);
		this.setVisible(true);		
	}
	
	
	//Lädt die Mandanten-Tabelle neu und setzt Spaltenbreiten und Editoren
	private void refresh()
	{
		try
		{
			this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			// A new model replaces the column objects, so the widths and editors have to be set
			// again after every rebuild. Here all four columns get a ColCellEditor.
			tabDB.setModel(getTabDBModel());
			TableColumn tcActive=tabDB.getColumnModel().getColumn(0);
			tcActive.setPreferredWidth(50);		
			tcActive.setCellEditor(new ColCellEditor());
			TableColumn tcBefore=tabDB.getColumnModel().getColumn(1);
			tcBefore.setPreferredWidth(100);
			tcBefore.setCellEditor(new ColCellEditor());
			TableColumn tcName=tabDB.getColumnModel().getColumn(2);		
			tcName.setPreferredWidth(200);
			tcName.setCellEditor(new ColCellEditor());
			TableColumn tcAfter=tabDB.getColumnModel().getColumn(3);		
			tcAfter.setPreferredWidth(100);
			tcAfter.setCellEditor(new ColCellEditor());
			this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
		catch(Exception ex)
		{
			// On failure the cursor is reset and an error box is shown. The table keeps its
			// previous model.
			this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			frmErrorBox.showErrorBox(frmanz,"CABS - Datenbanktool","Beim Lesen der Mandanten ist ein Fehler aufgetreten!",ex,JOptionPane.ERROR_MESSAGE);
		}
	}
	
	//Hole das Model für die JTable, die den Quell- und den Ziel-Mandanten darstellt
	private DefaultTableModel getTabDBModel() throws Exception
	{
		Vector<Vector<Object>> dm=new Vector<Vector<Object>>();
		Vector<String> colNames=new Vector<String>();		
		colNames.add("aktiv");
		colNames.add("Quellmandant");
		colNames.add("Bezeichnung");
		colNames.add("Zielmandant");
		String[] sa;
		DBTools dbt=DBTools.getInstance();
		// With no database selected, the result is an empty model with the four columns. Otherwise
		// the first row is a checked "Basismandanten" row with "<100" as both source and target.
		if((sa=lstDB.getSelection())!=null)
		{
			Vector<Object> v=new Vector<Object>();				
			v.add(Boolean.valueOf(true));
			v.add("<100");
			v.add("Basismandanten");
			v.add("<100");
			dm.add(v);											
			// Databases are scanned in selection order. The first one whose table list contains
			// XXMAND (compared after trim and upper-casing) supplies all further rows, and the
			// method returns at once, so later databases are not read.
			for(int i=0;i<sa.length;i++)
			{				
				String dbname=sa[i];
				// The raw iterator's elements are cast to String when they are compared.
				ListIterator li=dbt.getTableListAsList(Main.con_,dbname).listIterator();
				while(li.hasNext())
				{
					if(((String)li.next()).toUpperCase().trim().equals("XXMAND"))
					{
						ArrayList<String[]> list=dbt.getMandantenList(Main.con_,dbname);
						for(int j=0;j<list.size();j++)
						{										
							// Each client row starts unchecked, with the target preset to the
							// source. For example, the entry {"101","Name"} becomes
							// [false,"101","Name","101"].
							v=new Vector<Object>();
							v.add(Boolean.valueOf(false));
							v.add(list.get(j)[0]);
							v.add(list.get(j)[1]);
							v.add(list.get(j)[0]);
							dm.add(v);														
						}
						// This model is a plain DefaultTableModel, so all its columns report
						// Object.class. It is reached only when XXMAND was found. If no database
						// has that table, execution falls through to the subclass below, holding
						// just the base row.
						return new DefaultTableModel(dm,colNames);
					}
				}
			}						
		}
		//Subklasse, um zu verhindern, dass die komplette Row als String dargestellt wird		
		return new DefaultTableModel(dm,colNames)
		{
		    @SuppressWarnings("unchecked")
			public Class getColumnClass(int columnIndex)
		    {
		        // Reporting Boolean for column 0 lets the JTable draw and edit that column as a
		        // checkbox.
		        if(columnIndex==0)
		        {
		          return Boolean.class;
		        }	        
		        return String.class;
		    }
		};
	}
	
	//Button "Zurück"
	class btnBackACL implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			// The dialog is hidden rather than disposed (as with HIDE_ON_CLOSE), so its controls
			// keep their state.
			frmanz.setVisible(false);
			frmmain.setVisible(true);
		}
	}
	
	//Mit Checkboxen vorbelegte Elemente in der Liste
	private class BooleanCellRenderer extends DefaultTableCellRenderer
	{		
		public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,boolean hasFocus,int row,int column)
		{
			// A new checkbox is made for each Boolean cell, always with a white background, so
			// selection highlighting does not apply to these cells.
			if(value instanceof Boolean)
			{	
				Boolean isChecked=(Boolean)value;
				JCheckBox jcbChecked=new JCheckBox();
				jcbChecked.setHorizontalAlignment(JCheckBox.CENTER);
				jcbChecked.setSelected(isChecked.booleanValue());
				jcbChecked.setBackground(java.awt.Color.white);
				return jcbChecked;
			}			
			else
			{			
				return super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,column);
			}
		}
	}
	
	//Editor, um auf Eingabe zu reagieren 
	class ColCellEditor extends AbstractCellEditor implements TableCellEditor
	{
		/**
		 * One text field and one checkbox are reused for every edit. col records which column was
		 * last requested, so getCellEditorValue knows which component to read.
		 */
		JTextField txt=new JTextField();
		JCheckBox check=new JCheckBox();
		int col;
		public ColCellEditor()
		{
			super();
			txt.setDocument(new IntDoc());			
			check.setBackground(java.awt.Color.white);
			check.setHorizontalAlignment(JCheckBox.CENTER);
		}
		private void setCheckValue(Object value)
		{
			// A null value leaves the checkbox at whatever state it had from the previous edit.
			if(value!=null)
			{
				check.setSelected((Boolean)value);
			}
		}
		public Component getTableCellEditorComponent(JTable table,Object value,boolean isSelected,int row,int column)
		{
			switch(column)
			{
			case 0:
				col=0;
				setCheckValue(value);
				return check;
			case 1:
				col=1;
				return null;
			case 2:
				col=2;
				return null;
			case 3:
				col=3;
				txt.setText((String)value);
				// Finds the "Bezeichnung" column by its name in the model, to test whether this
				// row is the base row.
				int nameCol=-1;
				for(int i=0;i<table.getModel().getColumnCount();i++)
				{
					if(table.getModel().getColumnName(i).equals("Bezeichnung"))
					{
						nameCol=i;
					}
				}
				// The base row's target stays at "<100" because no editor is offered for it.
				if(table.getModel().getValueAt(row,nameCol).equals("Basismandanten"))
				{
					return null;
				}
				return txt;
			default:
				return null;
			}
		}
		/**
		 * Returns a Boolean for column 0 and the text for column 3. Any other column gives null.
		 */
		public Object getCellEditorValue()
		{
			if(col==0)
			{
				return check.isSelected();
			}
			else if(col==3)
			{
				return txt.getText();
			}
			return null;
		}
		
		//Erlaubt nur Eingabe von Ziffern im Editor der Tabelle		
		class IntDoc extends PlainDocument
		{               	
			/**
			 * The whole inserted string must consist of digits, or nothing is inserted. For
			 * example, pasting "12a" adds no characters, while "123" is inserted whole.
			 */
			public void insertString(int offs,String str,AttributeSet a) throws BadLocationException
		    {
		    	if(Pattern.compile("[0-9]*").matcher(str).matches())
		    	{
		    		super.insertString(offs,str,a);
		    	}
		    }
		}
	}

	//Button "OK"
	class btnOkACL implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			// Moving the selection and then stopping the editor commits a value still being typed
			// before the rows are read. When no cell is being edited, getCellEditor() returns
			// null, and the NullPointerException is caught and ignored.
			tabDB.putClientProperty("terminateEditOnFocusLost",Boolean.TRUE);
			tabDB.changeSelection(0,0,false,false);
			try
			{
				tabDB.getCellEditor().stopCellEditing();
			}
			catch(NullPointerException npex){}
			ArrayList<String[]> mandanten=new ArrayList<String[]>();
			// Collects {source, target} pairs from the checked rows. A checked row other than the
			// base row with an empty target stops the handler and moves the focus to that target
			// cell. The base row is collected as {"<100","<100"}.
			for(int i=0;i<tabDB.getModel().getRowCount();i++)
			{
				if((Boolean)tabDB.getModel().getValueAt(i,0)==true)
				{
					if((((String)tabDB.getModel().getValueAt(i,3)==null||((String)tabDB.getModel().getValueAt(i,3)).equals(""))&&!tabDB.getModel().getValueAt(i,2).equals("Basismandanten")))
					{
						JOptionPane.showMessageDialog(frmanz,"Bitte geben Sie einen Zielmandanten an!","CABS - Datenbanktool",JOptionPane.INFORMATION_MESSAGE);
						tabDB.changeSelection(i,3,false,false);
						return;
					}
					// These values are read through the view while the check above reads the
					// model. Because header reordering is disabled, the column indices are the
					// same in both.
					mandanten.add(new String[]{(String)tabDB.getValueAt(i,1),(String)tabDB.getValueAt(i,3)});					
				}
			}
			// The checks run in order: at least one database, then at least one element, then at
			// least one procedure. The procedure check applies only when "Daten" is checked and at
			// least one client row is checked.
			if(lstDB.getSelection()==null||lstDB.getSelection().length==0)
			{
				JOptionPane.showMessageDialog(frmanz,"Bitte geben Sie mindestens eine auszulesende Datenbank an!","CABS - Datenbanktool",JOptionPane.INFORMATION_MESSAGE);
			}
			else if(lstEl.getSelection()==null||lstEl.getSelection().length==0)
			{
				JOptionPane.showMessageDialog(frmanz,"Bitte geben Sie mindestens ein auszulesendes Element an!","CABS - Datenbanktool",JOptionPane.INFORMATION_MESSAGE);
			}
			else
			{
				boolean auszulesendeDaten=false;
				for(int i=0;i<lstEl.getSelection().length;i++)
				{
					if(lstEl.getSelection()[i].equals("Daten"))
					{
						auszulesendeDaten=true;
					}
				}
				if(auszulesendeDaten==true&&mandanten.size()!=0&&(lstVerf.getSelection()==null||lstVerf.getSelection().length==0))
				{
					JOptionPane.showMessageDialog(frmanz,"Bitte geben Sie mindestens ein auszulesendes Verfahren an!","CABS - Datenbanktool",JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				// A new progress dialog is built for each run; one that is still shown is only
				// shown again.
				if(frmprozess==null||!frmprozess.isVisible())
				{				
					// A missing path, or a path that is not a directory, only shows a message. A
					// non-empty folder needs a Yes in the confirmation dialog; No does nothing.
					File fPath=fobPath.getValue();
					if(fPath!=null)
					{
						if(fPath.isDirectory())
						{
							if(fPath.listFiles().length>0)
							{
								int dialogResult=JOptionPane.showConfirmDialog(frmanz,"Der angegebene Zielpfad ist nicht leer! Die darin enthaltenen Daten werden gelöscht. Möchten Sie dennoch fortfahren?","CABS - Datenbanktool",JOptionPane.YES_NO_OPTION);
								if(dialogResult==JOptionPane.YES_OPTION) //YES OPTION
								{									
									String[] destinations=lstDB.getSelection();
	                                if(destinations!=null)
	                                {
	                                    if(destinations.length!=0)
	                                    {
	                                    	// Starts the run with the folder path, the selected
	                                    	// databases, the client pairs, the procedures, the
	                                    	// option for tables without a client number, and the
	                                    	// element kinds.
	                                    	frmprozess=new frmProzess(frmanz,fobPath.getValue().getAbsolutePath(),destinations,mandanten,lstVerf.getSelection(),chkCreateNonMandants.isSelected(),lstEl.getSelection());	
	                                    }
	                                    else
	                                    {
	                                        JOptionPane.showMessageDialog(frmanz,"Bitte wählen Sie mindestens eine Datenbank aus!","CABS - Datenbanktool", JOptionPane.INFORMATION_MESSAGE);
	                                    }
	                                }
	                                else
	                                {
	                                    JOptionPane.showMessageDialog(frmanz,"Bitte wählen Sie mindestens eine Datenbank aus!","CABS - Datenbanktool", JOptionPane.INFORMATION_MESSAGE);
	                                }
								}								
							}
							else //Zielordner ist leer
							{
								String[] destinations=lstDB.getSelection();
								if(destinations!=null)
								{
									if(destinations.length!=0)
									{
										frmprozess=new frmProzess(frmanz,fobPath.getValue().getAbsolutePath(),destinations,mandanten,lstVerf.getSelection(),chkCreateNonMandants.isSelected(),lstEl.getSelection());
									}
									else
									{
										JOptionPane.showMessageDialog(frmanz,"Bitte wählen Sie mindestens eine Datenbank aus!","CABS - Datenbanktool",JOptionPane.INFORMATION_MESSAGE);
									}
								}
								else
								{
									JOptionPane.showMessageDialog(frmanz,"Bitte wählen Sie mindestens eine Datenbank aus!","CABS - Datenbanktool",JOptionPane.INFORMATION_MESSAGE);
								}
							}
						}
	                    else
	                    {
	                      JOptionPane.showMessageDialog(frmanz,"Bitte geben Sie einen gültigen Zielpfad an!","CABS - Datenbanktool",JOptionPane.INFORMATION_MESSAGE);
	                    }
	                  }
	                  else
	                  {
	                    JOptionPane.showMessageDialog(frmanz,"Bitte geben Sie einen gültigen Zielpfad an!","CABS - Datenbanktool",JOptionPane.INFORMATION_MESSAGE); 
	                  }
				}
				else
				{
					// A progress dialog that is still visible is brought forward instead of
					// starting a second run.
					frmprozess.setVisible(true);
				}
			}		
		}
	}
}
