/*
 * Shows the database tool's login window and turns its input into an open connection stored in
 * Main's static fields. On start it reads the last database letter and field values from Java
 * Preferences and fills empty host and service fields with defaults from the bundled dbdf.xml
 * definition. Switching the database radio button reruns updateDataBase, which either reloads the
 * saved values or clears the server fields and takes the defaults. Login writes the fields back to
 * Preferences, connects through DBTools and checks admin rights. A thread running run() waits
 * until a successful login sets ok, then closes the window.
 */
package dbtool.Forms;

import com.mivorio.cabs.db.DBConnection;
import com.mivorio.cabs.db.DBException;
import com.mivorio.cabs.db.DBTools;
import com.mivorio.cabs.xml.XMLException;
import com.mivorio.cabs.xml.XMLTools;

import dbtool.Modules.Layout;
import dbtool.Modules.Main;

import java.io.IOException;
import java.sql.SQLException;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.swing.ButtonGroup;
import javax.swing.FocusManager;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.jdom.Element;

/**
 * Anmeldefenster des Datenbanktools
 *
 */
public final class frmLoginNeu extends JFrame implements Runnable {

    /** 
     * Default-serialVersionUID
     */
    private static final long serialVersionUID = 3869384864815074347L;
    /**
     * erweitert legt fest, ob alle Elemente zur Datenbankauswahl angezeigt werden
     */
    private boolean erweitert = false;
    /**
     * frmWIDTH ist die Breite des Frames
     */
    private final int frmWIDTH = 450;
    /**
     * frmHEIGHT ist die Höhe des Frames
     */
    private final int frmHEIGHT = 200;
    /**
     * ok ist boolean, der war, ob der Login erfolgreich verlief
     */
    private boolean ok;
    /**
     * hasRegUser legt fest, ob sich schon einmal ein User an dieser Datenbank angemeldet hat
     */
    private boolean hasRegUser = false;
    /**
     * Only read as the parent component of the connection-error dialog in btnLoginActionPerformed.
     */
    frmLoginNeu frmlogin;
    /**
     * dbType ist ein String, welcher das Datenbankabbild eindeutig identifiziert
     */
    static String dbType;
    /**
     * Components created in initComponents; the three database radio buttons share buttonGroup,
     * and panErweitert holds the server, connect-string and debug fields that are shown only in
     * extended mode.
     */
    private JButton btnCancel;
    private JButton btnErweitern;
    private JButton btnLogin;
    private ButtonGroup buttonGroup;
    private JCheckBox chkDebug;
    private JScrollPane jScrollPane1;
    private JLabel lblConnectString;
    private JLabel lblDBLogo;
    private JLabel lblDatenbank;
    private JLabel lblNutzername;
    private JLabel lblPasswort;
    private JLabel lblServername;
    private JLabel lblServerport;
    private JLabel lblServicename;
    private JPanel panErweitert;
    private JPanel panWork;
    private JRadioButton rbIBMDB2;
    private JRadioButton rbOracle;
    private JRadioButton rbSQLServer;
    private JTextArea txtConnectString;
    private JTextField txtNutzername;
    private JPasswordField txtPasswort;
    private JTextField txtServername;
    private JTextField txtServerport;
    private JTextField txtServicename;

    /**
     * Standard-Konstruktor der Klasse
     */
    public frmLoginNeu() {
        // Builds and lays out all components first, because every later step in this constructor
        // reads or changes them; pack() inside sizes the frame to the 450x455 preferred size
        // before the lines below override it.
        initComponents();
        this.setTitle("CABS - Datenbanktool - Login");
        try {
            // An IOException while reading the icon is ignored and the frame keeps its default
            // icon.
            this.setIconImage(ImageIO.read(Main.class.getResource("/Resource/cabs.gif")));
        } catch (IOException e) {
        }
        //<editor-fold desc="LAYOUT">
        this.add(Layout.getCABSHeader(frmWIDTH), java.awt.BorderLayout.NORTH);
        //</editor-fold>

        /**
         * STYLE
         */
        panErweitert.setVisible(erweitert);
        // erweitert is still false here, so the height is 200; setBounds right after sets the same
        // size again and adds the position.
        this.setSize(frmWIDTH, (erweitert ? 430 : frmHEIGHT));
        // Centres the window using frmHEIGHT rather than the current height; on a 1920x1080 screen
        // x = (1920 - 450) / 2 = 735 and y = (1080 - 200) / 2 = 440.
        this.setBounds((this.getToolkit().getScreenSize().width - frmWIDTH) / 2,
                (this.getToolkit().getScreenSize().height - frmHEIGHT) / 2,
                frmWIDTH,
                frmHEIGHT);
        this.setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);

        /**
         * FUNCTION
         */
        dbType = getDBType(true);
        // getDBType(true) just above has stored the saved letter (empty maps to "S") and selected
        // its radio button; setExt with both flags then restores user name and server fields from
        // Preferences and fills empty host and service fields from the definition file.
        setExt(dbType, true, true);
        /**
         * Default Button ist "Anmelden"
         */
        this.getRootPane().setDefaultButton(btnLogin);

        // The window is shown before focus is moved, because a component that is not yet displayed
        // cannot take focus.
        this.setVisible(true);
        // With a stored user name, focus goes to the component after txtNutzername in focus order
        // and the password text is selected, so the user can type the password at once.
        if (hasRegUser) {
            FocusManager.getCurrentManager().focusNextComponent(txtNutzername);
            txtPasswort.selectAll();
        }
        // Runs the radio-button logic once for the restored selection: it sets the database logo,
        // which nothing earlier does, and when the selected letter equals the saved one it reloads
        // the saved server fields again without touching the user name.
        updateDataBase();

    }

    /**
     * Erzeugt und ordnet die Oberflächenelemente an
     */
    private void initComponents() {

        buttonGroup = new ButtonGroup();
        panWork = new JPanel();
        lblPasswort = new JLabel();
        btnLogin = new JButton();
        txtPasswort = new JPasswordField();
        btnErweitern = new JButton();
        panErweitert = new JPanel();
        lblServername = new JLabel();
        lblServerport = new JLabel();
        lblServicename = new JLabel();
        lblConnectString = new JLabel();
        txtServername = new JTextField();
        txtServerport = new JTextField();
        txtServicename = new JTextField();
        jScrollPane1 = new JScrollPane();
        txtConnectString = new JTextArea();
        rbSQLServer = new JRadioButton();
        rbOracle = new JRadioButton();
        rbIBMDB2 = new JRadioButton();
        lblDatenbank = new JLabel();
        chkDebug = new JCheckBox();
        lblDBLogo = new JLabel();
        btnCancel = new JButton();
        lblNutzername = new JLabel();
        txtNutzername = new JTextField();

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        // pack() at the end applies this 450x455 preferred size; the constructor then shrinks the
        // frame to 450x200, and btnErweiternActionPerformed switches the height between 200 and
        // 430.
        setMaximumSize(new java.awt.Dimension(450, 455));
        setPreferredSize(new java.awt.Dimension(450, 455));
        // Not resizable, so the window size changes only through the constructor and the extend
        // button.
        setResizable(false);

        lblPasswort.setText("Kennwort");

        btnLogin.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 11)); // NOI18N
        btnLogin.setText("Anmelden");
        // Each listener only forwards to a private handler method further down, keeping the event
        // logic out of the layout code.
        btnLogin.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnLoginActionPerformed(evt);
            }
        });

        // X_ERW1 is the icon for the collapsed state, matching erweitert = false;
        // btnErweiternActionPerformed swaps it with X_ERW0 while the panel is open.
        btnErweitern.setIcon(new javax.swing.ImageIcon(getClass().getResource("/Resource/X_ERW1.gif"))); // NOI18N
        btnErweitern.setMargin(new java.awt.Insets(2, 2, 2, 2));
        btnErweitern.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnErweiternActionPerformed(evt);
            }
        });

        lblServername.setText("Servername oder IP - Adressse");

        lblServerport.setText("Serverportnummer");

        lblServicename.setText("Servicename");

        lblConnectString.setText("Verbindungszeichenkette");

        // Five rows by twenty columns fix the preferred size of the connect-string area inside its
        // scroll pane, and so the height panErweitert asks for.
        txtConnectString.setColumns(20);
        txtConnectString.setRows(5);
        jScrollPane1.setViewportView(txtConnectString);

        // All three radio buttons go into one ButtonGroup, so only one is selected at a time; SQL
        // Server is preselected until getDBType(true) in the constructor applies the saved choice.
        buttonGroup.add(rbSQLServer);
        rbSQLServer.setSelected(true);
        rbSQLServer.setText("Microsoft SQL Server");
        rbSQLServer.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        rbSQLServer.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rbSQLServerActionPerformed(evt);
            }
        });

        buttonGroup.add(rbOracle);
        rbOracle.setText("Oracle");
        rbOracle.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        rbOracle.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rbOracleActionPerformed(evt);
            }
        });

        buttonGroup.add(rbIBMDB2);
        rbIBMDB2.setText("IBM DB2");
        rbIBMDB2.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        rbIBMDB2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rbIBMDB2ActionPerformed(evt);
            }
        });

        lblDatenbank.setText("Datenbank");

        // The checkbox state is copied to Main.debugMode on login; its listener reacts only when
        // the box is ticked.
        chkDebug.setText("Debugmodus aktivieren");
        chkDebug.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chkDebugActionPerformed(evt);
            }
        });

        // Extended panel: one row per label and field, the radio buttons share the row of the
        // Datenbank label, and the debug checkbox sits under the connect-string area.
        javax.swing.GroupLayout panErweitertLayout = new javax.swing.GroupLayout(panErweitert);
        panErweitert.setLayout(panErweitertLayout);
        panErweitertLayout.setHorizontalGroup(
            panErweitertLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, panErweitertLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(panErweitertLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addGroup(javax.swing.GroupLayout.Alignment.LEADING, panErweitertLayout.createSequentialGroup()
                        .addComponent(lblServerport)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(txtServerport))
                    .addGroup(javax.swing.GroupLayout.Alignment.LEADING, panErweitertLayout.createSequentialGroup()
                        .addComponent(lblServicename)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(txtServicename))
                    .addGroup(javax.swing.GroupLayout.Alignment.LEADING, panErweitertLayout.createSequentialGroup()
                        .addGroup(panErweitertLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(lblServername)
                            .addComponent(lblDatenbank))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(panErweitertLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(panErweitertLayout.createSequentialGroup()
                                .addComponent(rbSQLServer)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(rbOracle)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(rbIBMDB2)
                                .addGap(0, 20, Short.MAX_VALUE))
                            .addComponent(txtServername)))
                    .addGroup(javax.swing.GroupLayout.Alignment.LEADING, panErweitertLayout.createSequentialGroup()
                        .addComponent(lblConnectString)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(panErweitertLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(panErweitertLayout.createSequentialGroup()
                                .addComponent(chkDebug)
                                .addGap(0, 0, Short.MAX_VALUE))
                            .addComponent(jScrollPane1))))
                .addContainerGap())
        );
        // Gives the five labels the width of the widest one, so every field in the panel starts at
        // the same x position.
        panErweitertLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {lblConnectString, lblDatenbank, lblServername, lblServerport, lblServicename});

        // Rows use baseline alignment so label text lines up with field text; only the top gap can
        // stretch, while the fields keep their preferred height.
        panErweitertLayout.setVerticalGroup(
            panErweitertLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panErweitertLayout.createSequentialGroup()
                .addContainerGap(11, Short.MAX_VALUE)
                .addGroup(panErweitertLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(rbSQLServer)
                    .addComponent(rbOracle)
                    .addComponent(rbIBMDB2)
                    .addComponent(lblDatenbank))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panErweitertLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lblServername)
                    .addComponent(txtServername, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panErweitertLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lblServerport)
                    .addComponent(txtServerport, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panErweitertLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lblServicename)
                    .addComponent(txtServicename, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panErweitertLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(lblConnectString)
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(chkDebug))
        );

        // Fixed 64x64 slot for the logo that updateDataBase sets, so changing the icon does not
        // shift the user and password rows.
        lblDBLogo.setMaximumSize(new java.awt.Dimension(64, 64));
        lblDBLogo.setMinimumSize(new java.awt.Dimension(64, 64));
        lblDBLogo.setPreferredSize(new java.awt.Dimension(64, 64));

        btnCancel.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 11)); // NOI18N
        btnCancel.setText("Abbrechen");
        btnCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });

        lblNutzername.setText("Benutzername");

        // Main panel: logo left of the user and password rows, buttons right-aligned below them,
        // and panErweitert spanning the full width underneath.
        javax.swing.GroupLayout panWorkLayout = new javax.swing.GroupLayout(panWork);
        panWork.setLayout(panWorkLayout);
        panWorkLayout.setHorizontalGroup(
            panWorkLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panWorkLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(panWorkLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addGroup(panWorkLayout.createSequentialGroup()
                        .addComponent(lblDBLogo, javax.swing.GroupLayout.PREFERRED_SIZE, 64, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(panWorkLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(panWorkLayout.createSequentialGroup()
                                .addComponent(lblNutzername)
                                .addGap(18, 18, 18)
                                .addComponent(txtNutzername))
                            .addGroup(panWorkLayout.createSequentialGroup()
                                .addComponent(lblPasswort)
                                .addGap(18, 18, 18)
                                .addComponent(txtPasswort))))
                    .addGroup(panWorkLayout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(btnLogin)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnCancel)
                        .addGap(16, 16, 16)
                        .addComponent(btnErweitern)))
                .addContainerGap())
            .addComponent(panErweitert, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        // Same label width for user and password, so both fields start at one x position.
        panWorkLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {lblNutzername, lblPasswort});

        panWorkLayout.setVerticalGroup(
            panWorkLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panWorkLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(panWorkLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addGroup(panWorkLayout.createSequentialGroup()
                        .addGroup(panWorkLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(lblNutzername)
                            .addComponent(txtNutzername, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(panWorkLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(lblPasswort)
                            .addComponent(txtPasswort, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                    .addComponent(lblDBLogo, javax.swing.GroupLayout.PREFERRED_SIZE, 64, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panWorkLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(btnErweitern)
                    .addGroup(panWorkLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(btnLogin)
                        .addComponent(btnCancel)))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(panErweitert, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        // Equal heights for the three buttons, so the icon-only extend button matches the text
        // buttons.
        panWorkLayout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {btnCancel, btnErweitern, btnLogin});

        // panWork goes to CENTER; the constructor later adds the header to NORTH of the same
        // BorderLayout content pane.
        getContentPane().add(panWork, java.awt.BorderLayout.CENTER);

        // Sizes the frame to its preferred size; the constructor overrides this with setSize and
        // setBounds.
        pack();
    }

    /**
     * Toggles the extended panel: the icon is chosen from the old state before the flag flips,
     * then visibility and height follow the new state.
     */
    private void btnErweiternActionPerformed(java.awt.event.ActionEvent evt) {
        if (erweitert) {
            btnErweitern.setIcon(new ImageIcon(this.getClass().getResource("/Resource/X_ERW1.gif")));
        } else {
            btnErweitern.setIcon(new ImageIcon(this.getClass().getResource("/Resource/X_ERW0.gif")));
        }
        erweitert = !erweitert;
        panErweitert.setVisible(erweitert);
        // Uses the same 430 and 200 heights as the constructor; changing one pair without the
        // other makes the window jump on the first toggle. The width grows where the content needs more.
        this.setSize(Math.max(frmWIDTH, getContentPane().getPreferredSize().width + getInsets().left + getInsets().right),
                (erweitert ? 430 : frmHEIGHT));
    }

    /**
     * All three radio handlers do the same thing; updateDataBase itself checks which button is
     * selected, so the event is not used.
     */
    private void rbSQLServerActionPerformed(java.awt.event.ActionEvent evt) {                                            
        updateDataBase();
    }                                           

    private void rbOracleActionPerformed(java.awt.event.ActionEvent evt) {                                         
        updateDataBase();
    }                                        

    private void rbIBMDB2ActionPerformed(java.awt.event.ActionEvent evt) {                                         
        updateDataBase();
    }                                        

    /**
     * Applies the selected radio button: sets dbType to its letter, shows its logo and shows the
     * service row only for Oracle, then either reloads saved server values when the letter matches
     * the one stored in Preferences, or clears host, port and service so that setExt fills host
     * and service from the definition file. Example: saved "O", user picks DB2, so the fields are
     * cleared, the "D" host default is loaded and port is hidden; picking Oracle again reloads the
     * saved Oracle host, port and service.
     */
    private void updateDataBase() {
        // The three ifs are independent, but the ButtonGroup lets only one of them match.
        if (rbSQLServer.isSelected()) {
            dbType = "S";
            lblDBLogo.setIcon(new ImageIcon(this.getClass().getResource("/Resource/SQLSVR.png")));
            lblServicename.setVisible(false);
            txtServicename.setVisible(false);
            // getDBType(false) reads the saved letter without touching the radio buttons, so this
            // comparison cannot change the selection it is testing.
            if (dbType.equals(getDBType(false))) {
                setExt(dbType, false, true);
            } else {
                // Port stays empty after this branch because setExt supplies defaults only for
                // host and service; the connect-string area is left as it is.
                txtServername.setText("");
                txtServerport.setText("");
                txtServicename.setText("");
                setExt(dbType, false, false);
            }
        }

        if (rbOracle.isSelected()) {
            // Oracle is the only type whose service row is shown.
            dbType = "O";
            lblDBLogo.setIcon(new ImageIcon(this.getClass().getResource("/Resource/ORACLE.png")));
            lblServicename.setVisible(true);
            txtServicename.setVisible(true);
            if (dbType.equals(getDBType(false))) {
                setExt(dbType, false, true);
            } else {
                txtServername.setText("");
                txtServerport.setText("");
                txtServicename.setText("");
                setExt(dbType, false, false);
            }
        }

        if (rbIBMDB2.isSelected()) {
            // "D" hides the service row here, and setExt also hides the port row for this letter.
            dbType = "D";
            lblDBLogo.setIcon(new ImageIcon(this.getClass().getResource("/Resource/DB2.png")));
            lblServicename.setVisible(false);
            txtServicename.setVisible(false);
            if (dbType.equals(getDBType(false))) {
                setExt(dbType, false, true);
            } else {
                txtServername.setText("");
                txtServerport.setText("");
                txtServicename.setText("");
                setExt(dbType, false, false);
            }
        }
    }

    /**
     * connect() reports a failed connection by exception; a refused rights check is handled inside
     * connect and does not reach this catch. The password is selected after an error so it can be
     * retyped.
     */
    private void btnLoginActionPerformed(java.awt.event.ActionEvent evt) {                                         
        try {
            connect();
        } catch (DBException | ClassNotFoundException | SQLException e) {
            JOptionPane.showMessageDialog(frmlogin, "Die Verbindung konnte nicht hergestellt werden. Bitte überprüfen Sie die angegebenen Daten.\n" + e.getMessage(), "Verbindungsfehler", JOptionPane.ERROR_MESSAGE, null);
            txtPasswort.selectAll();
        }
    }                                        

    /**
     * Ends the whole JVM, the same as closing the window with EXIT_ON_CLOSE.
     */
    private void btnCancelActionPerformed(java.awt.event.ActionEvent evt) {                                          
        System.exit(0);
    }                                         

    /**
     * Only ticking the box is handled: frmAuth is constructed with the checkbox itself, and the
     * reference is not kept. Unticking just clears the box.
     */
    private void chkDebugActionPerformed(java.awt.event.ActionEvent evt) {                                         
        if (chkDebug.isSelected()) {
            frmAuth auth = new frmAuth(chkDebug);
        }
    }                                        

    /**
     * Meant to run on a separate thread: it polls ok and, once connect has set it after a passed
     * rights check, hides and disposes the frame. An interrupt is printed and the loop goes on, so
     * only ok ends it.
     */
    @Override
    public void run() {
        while (!ok) {
            try {
                // Sleeping 10 ms between checks keeps the polling thread from spinning at full
                // CPU.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace(System.err);
            }
        }
        // The window closes only here, so a failed or refused login leaves it open for another
        // try.
        this.setVisible(false);
        this.dispose();
    }

    /**
     * Sets up the server fields for database letter db. With readReg the saved values are loaded
     * first, and readUser also restores the user name. Empty host and service fields then take the
     * defaults from the definition file, and port is hidden for "D" and service shown only for
     * "O".
     */
    public void setExt(String db, boolean readUser, boolean readReg) {
        // Loading saved values first lets the empty checks below fill defaults only where nothing
        // was stored.
        if (readReg) {
            regOpen(readUser);
        }
        // Only empty fields get defaults, so a saved or typed host or service wins over the
        // definition file.
        if (txtServername.getText().equals("")) {
            txtServername.setText(readParameterName(db, "host", "default"));
        }
        if (txtServicename.getText().equals("")) {
            txtServicename.setText(readParameterName(db, "service", "default"));
        }
        // The labels come from the name attribute of the same parameter entries; a parameter
        // missing for this letter yields an empty label text.
        lblServername.setText(readParameterName(db, "host", "name"));
        lblServerport.setText(readParameterName(db, "port", "name"));
        // setSelected changes the radio buttons without firing their ActionListeners, so this does
        // not call updateDataBase again.
        if (db.equals("S")) {
            rbSQLServer.setSelected(true);
        }
        // The service row is shown for "O" and hidden for every other letter; the port row below
        // is hidden only for "D".
        if (db.equals("O")) {
            rbOracle.setSelected(true);
            lblServicename.setVisible(true);
            txtServicename.setVisible(true);
        } else {
            lblServicename.setVisible(false);
            txtServicename.setVisible(false);
        }

        if (db.equals("D")) {
            rbIBMDB2.setSelected(true);
            lblServerport.setVisible(false);
            txtServerport.setVisible(false);
        } else {
            lblServerport.setVisible(true);
            txtServerport.setVisible(true);
        }
    }

    /**
     * Returns the saved database letter from Preferences, where a missing or empty value counts as
     * "S". With setRead it also selects the matching radio button. Any other stored value is
     * returned unchanged and selects nothing.
     */
    public String getDBType(boolean setRead) {
        // userNodeForPackage uses one node for the package dbtool.Forms, so getDBType, regOpen and
        // setReg all read and write the same keys.
        Preferences prefs = Preferences.userNodeForPackage(this.getClass());
        String db = prefs.get("dbtype", "");

        switch (db) {
            case "S":
            case "":
                db = "S";
                if (setRead) {
                    rbSQLServer.setSelected(true);
                }
                break;
            case "O":
                db = "O";
                if (setRead) {
                    rbOracle.setSelected(true);
                }
                break;
            case "D":
                db = "D";
                if (setRead) {
                    rbIBMDB2.setSelected(true);
                }
                break;
        }

        return db;
    }

    /**
     * Holt die persitenten Daten
     *
     */
    public void regOpen(boolean readUser) {
        // Every field but the user name is overwritten on each call, with "" where nothing is
        // stored; setExt relies on those empty strings to insert its defaults.
        Preferences prefs = Preferences.userNodeForPackage(this.getClass());
        if (readUser) {
            // The user name is restored only when asked, which the constructor does and the
            // radio-button path does not, so switching database keeps what the user typed.
            txtNutzername.setText(prefs.get("user", ""));
        }
        /**
         * r regUser ist gesetzt, wenn user in Preferences nicht ""
         */
        hasRegUser = !"".equals(prefs.get("user", ""));
        txtServername.setText(prefs.get("host", ""));
        txtServerport.setText(prefs.get("port", ""));
        txtServicename.setText(prefs.get("service", ""));
        // The connect string is restored from its own key, and updateDataBase never clears it.
        txtConnectString.setText(prefs.get("connectString", ""));

    }

    /**
     * Schreibt die Daten in die Registry
     *
     */
    public void setReg() {
        // Writes the static dbType and the trimmed field texts under the same keys that regOpen
        // and getDBType read; the password is not stored.
        Preferences prefs = Preferences.userNodeForPackage(this.getClass());
        prefs.put("dbtype", dbType);
        prefs.put("user", txtNutzername.getText().trim());
        prefs.put("host", txtServername.getText().trim());
        prefs.put("port", txtServerport.getText().trim());
        prefs.put("service", txtServicename.getText().trim());
        prefs.put("connectString", txtConnectString.getText().trim());
    }

    /**
     * Saves the fields first, so they are kept for the next start even when the connection then
     * fails. Builds the properties, connects through DBTools with dbType as a char, copies the
     * settings into Main's static fields and sets ok only after the rights check passes.
     * Connection errors go to the caller; a refused check is shown here and the connection is
     * closed.
     */
    public void connect() throws DBException, SQLException, ClassNotFoundException {
        setReg();

        DBTools tools = DBTools.getInstance();
        java.util.Properties prop = new java.util.Properties();
        prop.setProperty("user", this.txtNutzername.getText());
        // getPassword returns a char array, which is copied into a String for the Properties
        // value.
        prop.setProperty("password", String.copyValueOf(this.txtPasswort.getPassword()));
        prop.setProperty("host", this.txtServername.getText());
        prop.setProperty("connectString", this.txtConnectString.getText());
        // Main.server is set here before the connection is tried, and set again below after it
        // succeeds.
        Main.server = this.txtServername.getText();
        prop.setProperty("port", this.txtServerport.getText());
        // The service property is passed only for Oracle, while Main.service is set from the field
        // for every type further down.
        if (dbType.equals("O")) {
            prop.setProperty("service", this.txtServicename.getText());
            Main.service = this.txtServicename.getText();
        }
        DBConnection con = tools.createConnection(dbType.charAt(0), prop);
        // These Main fields are filled before the rights check, so they hold this connection's
        // values even when access is refused below.
        Main.con_ = con;
        Main.dbType = dbType.charAt(0);
        Main.server = this.txtServername.getText();
        Main.service = this.txtServicename.getText();
        Main.port = this.txtServerport.getText();
        Main.user = this.txtNutzername.getText();
        Main.debugMode = this.chkDebug.isSelected();
        Main.connectString = this.txtConnectString.getText();
        try {
            // isUserAdmin result: 0 refuses access, 1 allows login without admin rights, 2 allows
            // it with admin rights.
            switch (DBTools.isUserAdmin(con)) {
                case 0:
                    // The message is set only for 'S' and 'O'; for any other type the refusal
                    // dialog shows an empty text.
                    String errorMsg = "";
                    if (con.dbType == 'S') {
                        errorMsg = "Sie besitzen nicht die nötigen Administrator-Rechte. Bitte melden Sie sich als dbo an!";
                    }
                    if (con.dbType == 'O') {
                        errorMsg = "Sie besitzen weder die nötigen Adminstrator-Rechte, noch ausreichende Rechte zum Aktualisieren der Datenbank!";
                    }
                    // Thrown only to reach the local catch below, which shows the message and
                    // closes the connection.
                    throw new Exception(errorMsg);
                case 1:
                    Main.isAdmin = false;
                    break;
                case 2:
                    Main.isAdmin = true;
                    break;
            }
            // Setting ok ends the waiting loop in run().
            ok = true;
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, e.getMessage(), "Zugriff verweigert", JOptionPane.ERROR_MESSAGE);
            // The refused connection is closed here, and ok stays false so the login window stays
            // open.
            tools.closeConnection(con);
        }
    }

    /**
     * Looks up one attribute of a parameter entry for a database letter in the bundled dbdf.xml
     * and returns its value. The file is parsed again on each call, so one setExt call parses it
     * four times. Returns null on a JDOMException and "" when no matching entry is found.
     */
    public String readParameterName(String dbid, String paraId, String attri) {
        XMLTools xtls = new XMLTools();
        org.jdom.Document doc = null;
        try {
            // A parse failure is only printed; doc then stays null and the lookup below decides
            // the result.
            doc = xtls.readXML(DBTools.class.getResourceAsStream("/resources/dbdf.xml"));
        } catch (XMLException e) {
            e.printStackTrace(System.err);
        }
        try {
            // Example: dbid "O" and paraId "host" give //Database[@id='O']/Parameter[@id='host'];
            // with attri "default" the value of that element's default attribute is returned.
            Element ele = (Element) org.jdom.xpath.XPath.selectSingleNode(doc, "//Database[@id='" + dbid + "']/Parameter[@id='" + paraId + "']");
            return ele.getAttributeValue(attri);
        } catch (org.jdom.JDOMException e) {
            return null;
        }catch (java.lang.NullPointerException e) {
            return "";
        }
    }
}
