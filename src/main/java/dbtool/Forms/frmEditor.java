/*
 * Shows a window with a read-only path box for .xml files above a horizontal split pane whose left
 * side holds a JTree. Each action of the path box calls loadtree. loadtree reads the chosen file
 * with XMLTools.readXML and builds a root node named after the document's root element. Read
 * errors are reported through frmErrorBox.
 */
package dbtool.Forms;

import com.mivorio.cabs.xml.XMLTools;

import dbtool.Modules.FileOpenBox;
import dbtool.Modules.Layout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ListIterator;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.jdom.Document;
import org.jdom.Element;

public class frmEditor extends JFrame
{
	private final int WIDTH = 600;
	private final int HEIGHT = 450;
	
	private FileOpenBox fobPath = null;	
	private final frmEditor frmeditor;
	
	private JTree tree = null;
	
	public frmEditor()
	{
		frmeditor = this;
		
		// CABS-Layout laden
		Layout.getFormLayout(this, WIDTH, HEIGHT, true, "XML-Scripte bearbeiten");
				
		// Formular-Parameter
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
      	
      	// LayoutManager
      	setLayout(new BorderLayout());
      	
      	// Header anzeigen
	    add(Layout.getCABSHeader(WIDTH),BorderLayout.NORTH); 
      	
	    JPanel topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout());
		add(topPanel,BorderLayout.CENTER);
				
      	// Xml-Pfad
      	JPanel panePfade = new JPanel();
        // In BorderLayout.NORTH only the preferred height counts, so this strip is 50 pixels high
        // and stretches to the full width.
        panePfade.setPreferredSize(new Dimension(20,50));
        panePfade.setBorder(BorderFactory.createEtchedBorder());
        // Null layout, so the label and the path box keep the bounds set on them.
        panePfade.setLayout(null);
        topPanel.add(panePfade,BorderLayout.NORTH);
        
        JLabel lblXMLPath = new JLabel("XML-Datei:");
        lblXMLPath.setBounds(5,10,70,20);
        lblXMLPath.setFont(new Font("Verdana", Font.BOLD, 11));
        panePfade.add(lblXMLPath);
        
        fobPath=new FileOpenBox();
        fobPath.setBounds(90,10,400,20);
        fobPath.setAcceptFoldersOnly(false);
        fobPath.setReadOnly(true);
        fobPath.setFilter("xml");
        fobPath.setFont(new Font("Verdana", Font.PLAIN, 11));
        // Each action of the path box reloads from the file it now holds.
        fobPath.addActionListener(new ActionListener()
        {
			public void actionPerformed(ActionEvent arg0)
			{
				loadtree();
			}
        });
        panePfade.add(fobPath);
        
        JSplitPane jsp = new JSplitPane();
        jsp.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
        topPanel.add(jsp,BorderLayout.CENTER);
        
        tree = new JTree();
        tree.setFont(new Font("Verdana", Font.PLAIN, 11));         
        jsp.setLeftComponent(tree);
		
        // Formular anzeigen
	    this.setVisible(true);
	}
	
	private void loadtree()
	{
		try
		{
			XMLTools xmltools = new XMLTools();
			// fobPath.getValue() supplies the chosen File; a failed read or parse goes to the
			// catch and its error box.
			Document xmlDoc = xmltools.readXML(fobPath.getValue().getAbsolutePath());
			
			tree.getModel();
			// The root node takes the root element's name as its user object, which a JTree shows
			// as the node's label.
			DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(xmlDoc.getRootElement().getName()); 
		}
		catch(Exception e)
		{
			frmErrorBox.showErrorBox(
	  			    this,
	  			    "CABS Datenbanktool",
	  			    "Beim \u00f6ffnen der XML-Struktur ist ein Fehler aufgetreten.",
	  			    e,
	  			    JOptionPane.ERROR_MESSAGE);
		}
	}
	
	private void loadChildren(DefaultMutableTreeNode node, Element element)
	{
		ListIterator li = element.getChildren().listIterator();
		Element child = null;
		while(li.hasNext())
		{
			child=(Element)li.next();
			
		}
	}
}
