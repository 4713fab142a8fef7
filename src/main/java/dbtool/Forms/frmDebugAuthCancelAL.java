/*
 * Cancel handler for frmAuth: clears checkbox c, detaches listener wl from f so the following
 * dispose reaches it no more, then disposes f.
 */
package dbtool.Forms;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowListener;

import javax.swing.JCheckBox;

class frmDebugAuthCancelAL implements ActionListener
{
	frmAuth f = null;
	WindowListener wl = null;
	JCheckBox c = null;
	
	public frmDebugAuthCancelAL(frmAuth f, WindowListener wl, JCheckBox c)
	{
		this.f=f;
		this.wl = wl;
		this.c=c;
	}
	
	public void actionPerformed(ActionEvent arg0)
	{
		c.setSelected(false);
		f.removeWindowListener(wl);
		f.dispose();
	}
}
