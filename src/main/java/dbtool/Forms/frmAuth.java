/*
 * Shows a modal login dialog with a user name field, a password field, and OK and Cancel buttons.
 * The caller's debug checkbox is handed to the OK and Cancel listeners, which share one window
 * listener instance with the dialog. checkUserName and checkPassword upper-case the typed input
 * and compare it exactly with a string built one character at a time from arithmetic in a loop.
 */
package dbtool.Forms;

import dbtool.Modules.Layout;
import dbtool.Modules.Main;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public class frmAuth extends JDialog
{
	private static final long serialVersionUID=9000138632631360776L;
	private final int WIDTH=400;
	private final int HEIGHT=165;
	JTextField txtNutzer;
	JPasswordField txtPWD;
	JCheckBox chkDebug;
		
	public frmAuth(JCheckBox chkDebug)
	{				
		this.chkDebug=chkDebug;
		Layout.getDialogLayout(this,WIDTH,HEIGHT,"Authentifizierung");
		this.add(Layout.getCABSHeader(WIDTH),BorderLayout.CENTER);
		// Closing the window disposes it, and the frmDebugAuthWL listener added below is notified.
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);		
		this.setLayout(null);
		this.setResizable(false);
		
		// The same listener instance is registered on the window and passed to both button
		// listeners.
		frmDebugAuthWL frmAuthWL=new frmDebugAuthWL(this);
		this.addWindowListener(frmAuthWL);			
		
		JLabel lblSchloss=new JLabel();
		ImageIcon iicSchloss=new ImageIcon(Main.class.getResource("/Resource/schloss.png"));
		lblSchloss.setIcon(iicSchloss);
		lblSchloss.setBounds(5,45,70,70);
		this.add(lblSchloss);
		
		JLabel lblBenutzer=new JLabel("Benutzername:");
		lblBenutzer.setBounds(90,45,160,20);
		lblBenutzer.setFont(new Font("Verdana",Font.BOLD,11));
		this.add(lblBenutzer);
		
		JLabel lblPW=new JLabel("Passwort:");
		lblPW.setFont(new Font("Verdana",Font.BOLD,11));
		lblPW.setBounds(90,70,160,20);
		this.add(lblPW);
		
		txtNutzer=new JTextField();
		txtNutzer.setFont(new Font("Verdana",Font.BOLD,11));
		txtNutzer.setBounds(195,45,190,18);		
		this.add(txtNutzer);
		
		txtPWD=new JPasswordField();
		txtPWD.setFont(new Font("Verdana",Font.BOLD,11));		
		txtPWD.setEchoChar('*');
		txtPWD.setBounds(195,70,190,18);
		this.add(txtPWD);
		
		JButton btnOk=new JButton("OK");
		btnOk.setFont(new Font("Verdana",Font.BOLD,11));
				
		btnOk.addActionListener(new frmDebugAuthOKAL(this,frmAuthWL,chkDebug));
		btnOk.setBounds(90,100,110,25);
		this.getRootPane().setDefaultButton(btnOk);
		this.add(btnOk);		
				
		JButton btnCancel=new JButton("Abbrechen");
		btnCancel.setFont(new Font("Verdana",Font.BOLD,11));
		btnCancel.addActionListener(new frmDebugAuthCancelAL(this,frmAuthWL,chkDebug));
		btnCancel.setBounds(203,100,110,25);
		this.add(btnCancel);
		this.setModal(true);
		// Because the dialog is modal, the constructor blocks here until the dialog is closed.
		this.setVisible(true);
	}
	
	/**
	 * Builds a five-character expected string in a switch loop, with one character code per index,
	 * and compares the upper-cased user name against it with equals.
	 */
	protected boolean checkUserName()
	{
		String correctuser="";
		for(int i=0;i<5;i++)
		{
			switch(i)
			{
			case 0:
				correctuser+=(char)(60+5+i);
			break;
			case 1:
				correctuser+=(char)(60+7+i);
			break;
			case 2:
				correctuser+=(char)(70+5+i);
			break;
			case 3:
				correctuser+=(char)(60+10+i);
			break;
			case 4:
				correctuser+=(char)(60+14+i);
			break;
			default:
			break;
			}
		}
		return (txtNutzer.getText().toUpperCase().equals(correctuser));
	}
	
	/**
	 * Builds a six-character expected string the same way. The password's char array is turned
	 * into a String and upper-cased before the exact comparison.
	 */
	protected boolean checkPassword()
	{
		String correctpwd="";
		for(int i=0;i<6;i++)
		{
			switch(i)
			{
			case 0:
				correctpwd+=(char)(60+7+i);
			break;
			case 1:
				correctpwd+=(char)(60+11+i);
			break;
			case 2:
				correctpwd+=(char)(60+7+i);
			break;
			case 3:
				correctpwd+=(char)(60+16+i);
			break;
			case 4:
				correctpwd+=(char)(60+16+i);
			break;
			case 5:
				correctpwd+=(char)(60+18+i);
			break;
			default:
			break;
			}
		}
		return (String.valueOf(txtPWD.getPassword()).toUpperCase().equals(correctpwd));
	}
}
