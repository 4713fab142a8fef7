/*
 * Builds the main menu window: a fixed-size frame with a header, a panel of icon buttons with
 * labels, and a status toolbar showing the user, the server and the database product. Each button
 * opens a further window. The read button reuses one frmAnz instance. The new and update buttons
 * first ask for a .cabs archive through a shared chooser and pass its path to frmDB with mode 'N'
 * or 'U'. The XML button opens frmXMLEdit. The last accepted file is kept in
 * Main.fileOpenBoxCache, which is loaded from user preferences at construction and written back by
 * the quit button.
 */
package dbtool.Forms;

import com.mivorio.cabs.db.DBException;
import com.mivorio.cabs.db.DBTools;

import dbtool.Modules.Layout;
import dbtool.Modules.Main;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.sql.SQLException;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.filechooser.FileFilter;

public class frmMain extends JFrame
{
	private static final long serialVersionUID = 1L;

	/**
	 * WIDTH sizes the frame and is also reused for the header width and the toolbar width (WIDTH -
	 * 5).
	 */
	private final int WIDTH = 510;
	private final int HEIGHT = 460;

	frmAnz frmanz;
	/**
	 * Alias of this window for the inner listener classes, where a bare this would be the
	 * listener; they pass it as parent to dialogs and choosers.
	 */
	frmMain frmmain = this;

	/**
	 * Opens the XML script editor; its button is shown only in debug mode.
	 */
	class btnXMLACL implements ActionListener
	{
		public void actionPerformed(ActionEvent ae)
		{
			new frmXMLEdit(frmmain);
		}
	}

	class btnUpdateACL implements ActionListener
	{
		public void actionPerformed(ActionEvent ae)
		{
			// The accepted file is stored in the shared cache before frmDB opens, so the next
			// chooser starts there; on cancel nothing changes.
			JFileChooser fc = selectFile();
			if(JFileChooser.APPROVE_OPTION == fc.showOpenDialog(frmmain))
			{
				Main.fileOpenBoxCache = fc.getSelectedFile();
				new frmDB(frmmain, 'U', fc.getSelectedFile().getAbsolutePath());
			}
		}
	}

	/**
	 * Builds a fresh chooser on each call, so filter and preselection never carry over from an
	 * earlier dialog.
	 */
	private JFileChooser selectFile()
	{
		JFileChooser fc = new JFileChooser();
		// Drops the first filter of the new chooser, which is the default accept-all filter, so
		// only the .cabs filter remains.
		fc.removeChoosableFileFilter(fc.getChoosableFileFilters()[0]);
		fc.setFileFilter(new FileFilter()
		{
			public boolean accept(File f)
			{
				// Directories must pass so the user can navigate; the suffix test ignores case, so
				// DATA.CABS is accepted too.
				if(f.isDirectory() || f.getName().toLowerCase().endsWith(".cabs"))
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			public String getDescription()
			{
				return "*.cabs";
			}
		});
		fc.setDialogTitle("Datenbank-Quellarchiv öffnen");
		fc.setSelectedFile(Main.fileOpenBoxCache);
		return fc;
	}

	class btnNewACL implements ActionListener
	{
		public void actionPerformed(ActionEvent ae)
		{
			JFileChooser fc = selectFile();
			if(JFileChooser.APPROVE_OPTION == fc.showOpenDialog(frmmain))
			{
				Main.fileOpenBoxCache = fc.getSelectedFile();
				new frmDB(frmmain, 'N', fc.getSelectedFile().getAbsolutePath());
			}
		}
	}

	class btnReadACL implements ActionListener
	{
		public void actionPerformed(ActionEvent ae)
		{
			// frmAnz is created once and kept in frmanz; later clicks only make it visible again,
			// so its state survives between openings.
			if(frmanz == null)
			{
				frmanz = new frmAnz(frmmain);
			}
			else
			{
				frmanz.setVisible(true);
			}
		}
	}

	public frmMain()
	{
		// The preference node belongs to this class's package; the quit handler writes the same
		// fobCache key back.
		Preferences root = Preferences.userNodeForPackage(getClass());
		Main.fileOpenBoxCache = new File(root.get("fobCache", ""));

		Layout.getFormLayout(this, WIDTH, HEIGHT, false, "Hauptmenü");
		getContentPane().add(Layout.getCABSHeader(WIDTH));

		JPanel panel = new JPanel();
		panel.setBounds(30, 70, 440, 325);
		panel.setBorder(BorderFactory.createTitledBorder(""));
		// With a null layout every child needs explicit bounds: a two-column grid of 75x75
		// buttons, each with its label 10 px to the right.
		panel.setLayout(null);
		this.add(panel);

		JButton btnRead = new JButton();
		btnRead.setBounds(20, 20, 75, 75);
		btnRead.setIcon(new ImageIcon(Main.class.getResource(
				"/Resource/hauptmenue_auslesen.png")));
		btnRead.setFont(new Font("Verdana", Font.BOLD, 11));
		btnRead.addActionListener(new btnReadACL());
		btnRead.setFocusPainted(false);
		panel.add(btnRead);

		JLabel lblRead = new JLabel("<html>Datenbank <br>auslesen</html>");
		lblRead.setBounds(105, 22, 270, 70);
		lblRead.setFont(new Font("Verdana", Font.BOLD, 11));
		panel.add(lblRead);

		JButton btnNew = new JButton();
		btnNew.setBounds(230, 20, 75, 75);
		btnNew.setIcon(new ImageIcon(Main.class.getResource(
				"/Resource/hauptmenue_neu.png")));
		btnNew.setFont(new Font("Verdana", Font.BOLD, 11));
		btnNew.addActionListener(new btnNewACL());
		btnNew.setFocusPainted(false);
		panel.add(btnNew);
		
		// Only admins can create a database; the label beside the button stays enabled.
		btnNew.setEnabled(Main.isAdmin);

		JLabel lblNew = new JLabel("<html>Neue Datenbank <br>anlegen</html>");
		lblNew.setBounds(315, 22, 270, 70);
		lblNew.setFont(new Font("Verdana", Font.BOLD, 11));
		panel.add(lblNew);

		JButton btnUpdate = new JButton();
		btnUpdate.setBounds(20, 110, 75, 75);
		btnUpdate.setIcon(new ImageIcon(Main.class.getResource(
				"/Resource/hauptmenue_update.png")));
		btnUpdate.setFont(new Font("Verdana", Font.BOLD, 11));
		btnUpdate.addActionListener(new btnUpdateACL());
		btnUpdate.setFocusPainted(false);
		panel.add(btnUpdate);

		JLabel lblUpdate = new JLabel("<html>Datenbank <br>aktualisieren</html>");
		lblUpdate.setBounds(105, 112, 270, 70);
		lblUpdate.setFont(new Font("Verdana", Font.BOLD, 11));
		panel.add(lblUpdate);

		JButton btnXML = new JButton();
		btnXML.setBounds(230, 110, 75, 75);
		btnXML.setIcon(new ImageIcon(Main.class.getResource(
				"/Resource/hauptmenue_xml.png")));
		btnXML.setFont(new Font("Verdana", Font.BOLD, 11));
		btnXML.addActionListener(new btnXMLACL());
		btnXML.setVisible(Main.debugMode);
		btnXML.setFocusPainted(false);
		panel.add(btnXML);

		JLabel lblXML = new JLabel("<html>XML-Scripte <br>verwalten</html>");
		lblXML.setBounds(315, 112, 270, 70);
		lblXML.setFont(new Font("Verdana", Font.BOLD, 11));
		lblXML.setVisible(Main.debugMode);
		panel.add(lblXML);

		JButton btnQuit = new JButton();
		btnQuit.setBounds(20, 230, 75, 75);
		btnQuit.setIcon(new ImageIcon(Main.class.getResource(
				"/Resource/hauptmenue_beenden.png")));
		btnQuit.setFont(new Font("Verdana", Font.BOLD, 11));
		// The cache path is stored only if closing the connection succeeds; on a failure the trace
		// goes to stderr, the preference is not written, and the program still exits.
		btnQuit.addActionListener(event -> {
			try
			{
				DBTools.getInstance().closeConnection(Main.con_);
				
				Preferences prefs = Preferences.userNodeForPackage(getClass());
				prefs.put("fobCache", Main.fileOpenBoxCache.getAbsolutePath());
			}
			catch (DBException | SQLException ex)
			{
				ex.printStackTrace(System.err);
			}


			System.exit(0);
		});
		btnQuit.setFocusPainted(false);
		panel.add(btnQuit);

		JLabel lblQuit = new JLabel("Beenden");
		lblQuit.setBounds(105, 232, 270, 70);
		lblQuit.setFont(new Font("Verdana", Font.BOLD, 11));
		panel.add(lblQuit);

		JToolBar toolBar = new JToolBar(JToolBar.HORIZONTAL);
		toolBar.setBounds(0, 405, WIDTH - 5, 20);
		toolBar.setFloatable(false);
		// BorderLayout places the user at the left, the database at the right, and stretches the
		// server label over the space between.
		toolBar.setLayout(new BorderLayout(0, 0));
		this.add(toolBar);

		JLabel lblUser = new JLabel();
		lblUser.setFont(new Font("Verdana", Font.BOLD, 11));
		lblUser.setBorder(BorderFactory.createLoweredBevelBorder());
		lblUser.setText(" Nutzer: " + Main.user + " ");
		lblUser.setToolTipText(lblUser.getText());
		toolBar.add(lblUser, BorderLayout.WEST);

		JLabel lblServer = new JLabel();
		lblServer.setFont(new Font("Verdana", Font.BOLD, 11));
		lblServer.setBorder(BorderFactory.createLoweredBevelBorder());
		// Port and service are appended only when non-empty; for example, server db1, port 1521
		// and an empty service give " Server: db1:1521 ".
		lblServer.setText(" Server: " + Main.server + (Main.port.equals("") ? "" : ":" + Main.port)
				+ (Main.service.equals("") ? "" : "@" + Main.service) + " ");
		lblServer.setToolTipText(lblServer.getText());
		toolBar.add(lblServer, BorderLayout.CENTER);

		JLabel lblDatabase = new JLabel();
		lblDatabase.setFont(new Font("Verdana", Font.BOLD, 11));
		lblDatabase.setBorder(BorderFactory.createLoweredBevelBorder());
		// The whole string is built before setText runs, so a metadata failure leaves the label
		// empty, and the tooltip copies that empty text.
		try
		{
			lblDatabase.setText(" Datenbank: "
					+ Main.con_.c.getMetaData().getDatabaseProductName()
					+ " "
					+ Main.con_.c.getMetaData().getDatabaseMajorVersion() 
					+ "."
					+ Main.con_.c.getMetaData().getDatabaseMinorVersion() 
					+ " ");
		}
		catch (SQLException e)
		{
			e.printStackTrace(System.err);
		}

		lblDatabase.setToolTipText(lblDatabase.getText());
		toolBar.add(lblDatabase, BorderLayout.EAST);
	}
}
