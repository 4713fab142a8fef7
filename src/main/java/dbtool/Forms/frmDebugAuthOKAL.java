/*
 * OK handler for frmAuth: detaches wl, then selects checkbox c only if f.checkUserName() and
 * f.checkPassword() both pass. Otherwise it clears c and shows an access-denied message, and it
 * disposes f in every case.
 */
package dbtool.Forms;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowListener;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

class frmDebugAuthOKAL implements ActionListener
{
	frmAuth f = null;
	WindowListener wl = null;
	JCheckBox c = null;
	
	public frmDebugAuthOKAL(frmAuth f, WindowListener wl, JCheckBox c)
	{
		this.f=f;
		this.wl = wl;
		this.c=c;
	}
	
	public void actionPerformed(ActionEvent arg0)
	{
		
		f.removeWindowListener(wl);
		
		// Benutzername und Passwort pruefen
		if(f.checkUserName() && f.checkPassword())
		{
			c.setSelected(true);
		}
		else
		{
			c.setSelected(false);
			JOptionPane.showMessageDialog(f, 
					"Zugriff verweigert!", 
					"CABS Datenbanktool", 
					JOptionPane.ERROR_MESSAGE );
		}
		
		f.dispose();
	}
}
