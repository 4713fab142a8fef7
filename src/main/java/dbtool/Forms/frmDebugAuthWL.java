package dbtool.Forms;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Schließen des Debug-Logins über das Fenster: wie Abbrechen bleibt der Debug-Modus aus.
 */
class frmDebugAuthWL extends WindowAdapter
{
	frmAuth f = null;
	
	public frmDebugAuthWL(frmAuth f)
	{
		this.f=f;
	}
	
	public void windowClosing(WindowEvent arg0)
	{
		f.chkDebug.setSelected(false);
		f.removeWindowListener(this);
		f.dispose();
	}
}
