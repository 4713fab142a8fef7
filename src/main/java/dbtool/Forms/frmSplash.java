package dbtool.Forms;

import dbtool.Modules.Main;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Rectangle;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class frmSplash extends JDialog {

	// GUI elements
	private JLabel lblText = new JLabel();


	/**
	 * 	Konstruktor
	 */
	public frmSplash(JFrame frMain) {
		// Owner frame may be null; then Swing uses a shared hidden owner.
		super(frMain);
		try {
			// set layout
			setLayout(null);

			//	create image and get it's size
			Image imgBound = ImageIO.read(Main.class.getResource("/Resource/splash.png"));
			// Dialog size is taken from the image, so a different splash image resizes the window.
			int nWidth = imgBound.getWidth(null);
			int nHeight = imgBound.getHeight(null);
			
			//	Position auf dem Screen bestimmen
			Rectangle r = new Rectangle((getToolkit().getScreenSize().width - nWidth) / 2, (getToolkit().getScreenSize().height - nHeight) / 2, nWidth, nHeight);

			JLabel lblImage = new JLabel();
			lblImage.setIcon(new ImageIcon(imgBound));
			lblImage.setBounds(0, 0, nWidth, nHeight);
			this.add(lblImage);
			
			//	create Status-Label
			lblText = new JLabel();
			lblText.setFont(new Font("Arial", Font.BOLD, 11));
			lblText.setHorizontalAlignment(JLabel.CENTER);
			// Status text sits 35 pixels above the bottom edge with a 20 pixel margin each side.
			lblText.setBounds(20, nHeight-35, nWidth-40, 20);
			lblText.setForeground(Color.WHITE);
			lblImage.add(lblText);
			

			// set size and undencorated
			setBounds(r);
			// Must run before the dialog is first shown; changing decoration on a displayable
			// dialog throws.
			setUndecorated(true);
			
		} catch (Exception ex) {ex.printStackTrace();
		}
	}
	
	
	/**
	 * 	set Visible
	 */
	public void open() {
		setVisible(true);
	}
	
	
	/**
	 * 	Close Dialog
	 */
	public void close() {
		setVisible(false);
		dispose();
	}
	
	
	/**
	 * 	Set Status
	 */
	public void setStatus(String strStatus) {
		// If the image failed to load, lblText is not shown and the text goes nowhere.
		lblText.setText(strStatus);
		lblText.repaint();
	}
	
}
