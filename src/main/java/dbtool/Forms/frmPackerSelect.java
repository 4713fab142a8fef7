/*
 * Modal dialog that sorts the regular files of one directory into structure files and data files,
 * lets the user move entries between the two lists, and returns the final assignment.
 * showPackerDialog builds a GridBag layout, fills both list models via loadData, then blocks in
 * setVisible(true) because the dialog is modal. cancel or commit sets fileList and disposes the
 * dialog, which lets that call return. The result is null on cancel, or Object[]{Boolean, String}
 * pairs: structure files first with false, then data files with true.
 */
package dbtool.Forms;

import dbtool.Modules.Layout;
import dbtool.Modules.Main;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

public class frmPackerSelect extends JDialog
{
	private final int HEIGHT = 400;
	private final int WIDTH = 600;

	private frmXMLEdit parent;

	/**
	 * Returned by showPackerDialog; only commit fills it and cancel sets it to null, so closing by
	 * the window frame or by Abbrechen yields null.
	 */
	private ArrayList fileList = new ArrayList();

	private GridBagLayout gbl;
	private GridBagConstraints gbc;

	/**
	 * The move buttons, loadData and commit all read and edit these two models directly; they are
	 * the dialog's shared state.
	 */
	private DefaultListModel lstDatenModel = new DefaultListModel();
	private DefaultListModel lstStrukturModel = new DefaultListModel();

	private JList lstDaten = new JList(lstDatenModel);
	private JList lstStruktur = new JList(lstStrukturModel);

	public frmPackerSelect()
	{
		super();
	}

	private frmPackerSelect(frmXMLEdit parent)
	{
		super(parent);
	}

	/**
	 * setModal is called just before setVisible, so setVisible blocks until cancel or commit
	 * disposes the dialog, and only then is fileList returned.
	 */
	public ArrayList showPackerDialog(frmXMLEdit parent, String path)
	{
		new frmPackerSelect(parent);
		this.parent = parent;

		Layout.getDialogLayout(this, WIDTH, HEIGHT, "Dateien zuordnen");

		gbl = new GridBagLayout();
		this.setLayout(gbl);

		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(2, 2, 2, 2);

		// The header spans all five grid columns in row 0; columns 0-1 hold the structure list,
		// column 2 the move buttons, columns 3-4 the data list.
		addComponent(Layout.getCABSHeader(WIDTH), 0, 0, 5, 1, 20, 86, 1, 0);
		
		// The close box is routed through cancel so that closing the window returns null, as
		// Abbrechen does, rather than a list.
		this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		this.addWindowListener(new WindowListener()
		{

			@Override
			public void windowActivated(WindowEvent arg0)
			{

			}

			@Override
			public void windowClosed(WindowEvent arg0)
			{

			}

			@Override
			public void windowClosing(WindowEvent arg0)
			{
				cancel();
			}

			@Override
			public void windowDeactivated(WindowEvent arg0)
			{

			}

			@Override
			public void windowDeiconified(WindowEvent arg0)
			{

			}

			@Override
			public void windowIconified(WindowEvent arg0)
			{

			}

			@Override
			public void windowOpened(WindowEvent arg0)
			{

			}
		});
		
		this.setResizable(false);

		JLabel lblStruktur = new JLabel("Strukturdateien:");
		lblStruktur.setFont(new Font("Verdana", Font.BOLD, 11));
		addComponent(lblStruktur, 0, 1, 1, 1, 100, 30, 0, 0);

		JLabel lblDaten = new JLabel("Datendateien:");
		lblDaten.setFont(new Font("Verdana", Font.BOLD, 11));
		addComponent(lblDaten, 3, 1, 1, 1, 100, 30, 1, 0);
		
		lstStruktur.setFont(new Font("Verdana", Font.BOLD, 11));
		JScrollPane scpStruktur = new JScrollPane(lstStruktur);
		scpStruktur.setBounds(10, 65, 470, 250);
		scpStruktur.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scpStruktur.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		lstStruktur.getParent().setBackground(Color.WHITE);
		addComponent(scpStruktur, 0, 2, 2, 4, 250, 200, 1, 1);

		lstDaten.setFont(new Font("Verdana", Font.BOLD, 11));
		JScrollPane scpDaten = new JScrollPane(lstDaten);
		scpDaten.setBounds(10, 65, 470, 250);
		scpDaten.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scpDaten.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		lstDaten.getParent().setBackground(Color.WHITE);
		addComponent(scpDaten, 3, 2, 2, 4, 250, 200, 1, 1);
		
		// Filler panels in rows 2 and 5 take the vertical weight so the arrow buttons in rows 3
		// and 4 stay centred between the lists.
		addComponent(new JPanel(), 2, 2, 1, 1, 25, 25, 0, 1);

		JButton btnFwd = new JButton();
		btnFwd.setIcon(new ImageIcon(Main.class.getResource("/Resource/X_LSBREW.gif")));
		// Moves the selected data entries into the structure list. Removing an element also drops
		// it from the selection, so the loop takes the first selected item each time and ends once
		// all are moved. The merged list is then sorted and rebuilt; for example, structure
		// [b.xml] plus selected [c.xml, a.xml] gives [a.xml, b.xml, c.xml].
		btnFwd.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				if( null != lstDaten.getSelectedValues() && lstDaten.getSelectedValues().length > 0)
				{
					ArrayList temp = new ArrayList();
					for(int i = 0; i < lstStruktur.getModel().getSize(); i++)
					{
						temp.add(lstStruktur.getModel().getElementAt(i));
					}
					while(lstDaten.getSelectedValues().length > 0)
					{
						temp.add(lstDaten.getSelectedValues()[0]);
						lstDatenModel.removeElementAt(lstDaten.getSelectedIndices()[0]);
					}
					// The entries are file-name strings, so the sort uses plain String order, in
					// which uppercase letters come before lowercase.
					Collections.sort(temp);

					lstStrukturModel.clear();
					for(int i = 0; i < temp.size(); i++)
					{
						lstStrukturModel.addElement(temp.get(i));
					}
					lstStruktur.setModel(lstStrukturModel);
				}
			}
		});
		addComponent(btnFwd, 2, 3, 1, 1, 25, 25, 0, 0);

		JButton btnRew = new JButton();
		btnRew.setIcon(new ImageIcon(Main.class.getResource("/Resource/X_LSBFWD.gif")));
		// Mirror of the other arrow: moves the selected structure entries back into the data list,
		// merged and sorted the same way.
		btnRew.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				if( null != lstStruktur.getSelectedValues() && 0 < lstStruktur.getSelectedValues().length )
				{
					ArrayList temp = new ArrayList();
					for(int i = 0; i < lstDaten.getModel().getSize(); i++)
					{
						temp.add(lstDaten.getModel().getElementAt(i));
					}
					while(lstStruktur.getSelectedValues().length > 0)
					{
						temp.add(lstStruktur.getSelectedValues()[0]);
						lstStrukturModel.removeElementAt(lstStruktur.getSelectedIndices()[0]);
					}
					Collections.sort(temp);

					lstDatenModel.clear();
					for(int i = 0; i < temp.size(); i++)
					{
						lstDatenModel.addElement(temp.get(i));
					}
					lstDaten.setModel(lstDatenModel);
				}
			}
		});
		addComponent(btnRew, 2, 4, 1, 1, 25, 25, 0, 0);
		
		addComponent(new JPanel(), 2, 5, 1, 1, 25, 25, 0, 1);
		
		addComponent(new JPanel(), 0, 6, 5, 1, 5, 5, 1, 0);

		JButton btnCancel = new JButton("Abbrechen");
		btnCancel.setFont(new Font("Verdana", Font.BOLD, 11));
		btnCancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				cancel();				
			}
		});
		addComponent(btnCancel, 0, 7, 1, 1, 120, 25, 0, 0);
		
		
		JButton btnOK = new JButton("OK");
		btnOK.setFont(new Font("Verdana", Font.BOLD, 11));
		btnOK.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				commit();				
			}
		});
		addComponent(btnOK, 4, 7, 1, 1, 120, 25, 0, 0);

		loadData(path);

		this.setModal(true);
		this.setVisible(true);
		
		return fileList;
	}

	private void cancel()
	{
		fileList = null;
		dispose();
	}

	private void commit()
	{
		// Structure entries are added before data entries, each as a {flag, name} pair, in the
		// current order of the models.
		for(int i =0; i < lstStrukturModel.size(); i++)
		{
			fileList.add( new Object[] { false, lstStrukturModel.getElementAt(i) } ); //false für Strukturdatei
		}
		for(int i =0; i < lstDatenModel.size(); i++)
		{
			fileList.add( new Object[] { true, lstDatenModel.getElementAt(i) } ); //true für Datendatei
		}
		dispose();
	}

	private void loadData(String path)
	{
		File dir = new File(path);
		
		// Only regular files are listed; subdirectories are skipped.
		for(int i = 0; i < dir.listFiles().length; i++)
		{
			if(dir.listFiles()[i].isFile())
			{
				// Strukturdateien: vierbuchstabige Namen sowie *_t.xml und *_p.xml
				Pattern p = Pattern.compile("[a-zA-Z][a-zA-Z][a-zA-Z][a-zA-Z].xml");
				Pattern p_t = Pattern.compile(".*_t.xml");
				Pattern p_p = Pattern.compile(".*_p.xml");
				Matcher m = p.matcher(dir.listFiles()[i] .getName());
				Matcher m_t = p_t.matcher(dir.listFiles()[i] .getName());
				Matcher m_p = p_p.matcher(dir.listFiles()[i] .getName());
				// A name counts as a structure file only if one pattern matches it in full, e.g.
				// kund.xml or orders_t.xml; orders.xml has six letters and goes to data, as does
				// KUND.XML because the match is case-sensitive.
				if(m.matches() || m_t.matches() || m_p.matches())
				{
					lstStrukturModel.addElement(dir.listFiles()[i].getName());
				}
				else
				{
					lstDatenModel.addElement(dir.listFiles()[i].getName());
				}
			}
		}
	}

	/**
	 * ipx and ipy act as target sizes: the padding is the target minus the component's minimum
	 * size, so a button 80 wide with ipx 120 gets ipadx 40. The shared gbc keeps fill and insets
	 * from showPackerDialog, so gbl and gbc must exist before the first call.
	 */
	private void addComponent(JComponent c, int gridX, int gridY, int gridWidth, int gridHeight,
			int ipx, int ipy, double wx, double wy)
	{
		gbc.gridx = gridX;
		gbc.gridy = gridY;
		gbc.gridwidth = gridWidth;
		gbc.gridheight = gridHeight;
		gbc.ipadx = ipx - c.getMinimumSize().width;
		gbc.ipady = ipy - c.getMinimumSize().height;
		gbc.weightx = wx;
		gbc.weighty = wy;
		gbl.setConstraints(c, gbc);
		this.add(c);
	}
}
