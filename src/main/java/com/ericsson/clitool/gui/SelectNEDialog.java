/*
 * A Swing dialog for connection settings: the NE IP address, the view_user password, and the
 * enable user and password. It also lets the user pick a log file and load, edit and save a script
 * file. loadData copies values from UIPropertiesUtil and CLIContext into the fields and takes a
 * snapshot of the text fields. Cancel compares the fields with that snapshot and can put the old
 * values back. Connect validates the input, stores host, user and passwords, restarts any
 * terminal, binds the connector and disposes the dialog. When settings are imported from a loaded
 * script, a flag makes the Connect tab reload its fields the next time it is selected.
 */
package com.ericsson.clitool.gui;

import com.ericsson.clitool.auto.AutoExecutor;
import com.ericsson.clitool.auto.ScriptCommand;
import com.ericsson.clitool.auto.ScriptUtil;
import com.ericsson.clitool.gui.component.AutoCompleteCB;
import com.ericsson.clitool.gui.component.CLIIPAddrEditor;
import com.ericsson.clitool.util.CLIToolUtils;
import com.ericsson.clitool.util.OSUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FocusTraversalPolicy;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import no.dravivio.common.Logger;

/**
 * Builds its whole UI in the constructor and refreshes its content on each onLoad, so one instance
 * can be shown again after dispose.
 */
class SelectNEDialog extends JDialog
{
    
    private static final long serialVersionUID = -8095727758123886429L;

    /**
     * Built in initUI with a CLIIPAddrEditor, which validateInput casts back when checking the
     * address.
     */
    private AutoCompleteCB neTxt = null;
    
    private JTextField userTxt = new JTextField();
    
    private JPasswordField pwdTxt = new JPasswordField();
    
    private JPasswordField viewPwdTxt = new JPasswordField();
    
    private JButton connectBtn = new JButton("Connect");

    private JButton cancelBtn = new JButton("Cancel");

    private JLabel logLabel = new JLabel("<html><u>Select Log File...</u></html>");
    
    private JButton loadBtn = new JButton("Load");
    
    private JButton saveBtn = new JButton("Save");

    private JPanel mainPane = new JPanel();

    /**
     * Texts of nePane's direct JTextField children, in component order; hasInputChanged and
     * restoreOriginalData index into it in that same order.
     */
    private List<String> originalValues = new ArrayList<String>();

    /**
     * Owner that supplies the parent frame, the connection properties, the terminal and the
     * connector used on Connect.
     */
    private CLIConnect cliConnect;
    
    private JTabbedPane tabPane = new JTabbedPane();
    
    private JPanel nePane = new JPanel();
    
    private JPanel scriptPane = new JPanel();
    
    private JTextArea scriptArea = new JTextArea();
    
    private Logger logger = Logger.getLogger();
    
    /**
     * Set after script preamble settings are imported; the tab listener reloads the Connect fields
     * and then clears it.
     */
    private boolean isScriptLoaded = false;
    
    /**
     * initUI builds the components and already runs loadData(false), so the fields hold values
     * before onLoad is called.
     */
    public SelectNEDialog(CLIConnect cliConnect, String title, Dialog.ModalityType modalityType)
    {
        super(cliConnect.getFrame(), title, modalityType);
        this.cliConnect = cliConnect;

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        initUI();
        setFocusable(true);
        
        addComponentListener(new ComponentAdapter() {
            
            @Override
            public void componentShown(ComponentEvent e)
            {
                // Each time the dialog is shown, the NE combo gets focus and its editor text is
                // selected, so typing replaces it.
                neTxt.requestFocusInWindow();
                neTxt.getEditor().selectAll();
            }
        });
        
        // Set focus traversal policy.
        ArrayList<Component> comps = new ArrayList<Component>();
        // Focus order spans both tabs; the custom policy walks this list and wraps around at
        // either end.
        comps.add(nePane);
        comps.add(neTxt);
        comps.add(viewPwdTxt);
        comps.add(userTxt);
        comps.add(pwdTxt);
        comps.add(logLabel);
        comps.add(connectBtn);
        comps.add(cancelBtn);
        comps.add(scriptPane);
        comps.add(scriptArea);
        comps.add(loadBtn);
        comps.add(saveBtn);
        setFocusTraversalPolicy(new SelectNEDialogFocusTraversalPolicy(comps));
    }
    
    /**
     * When clearPassword is true, both password fields start blank instead of taking the values
     * kept in CLIContext. If modalityType is modal, setVisible blocks until the dialog is
     * disposed.
     */
    public void onLoad(boolean clearPassword)
    {
        loadData(clearPassword);
        showScriptFileContent();
        // showScriptFileContent calls setText, and the document listener then turns the text
        // edited-coloured; this call resets it to black.
        this.markScriptEdited(false);
        pack();
        
        setLocationRelativeTo(cliConnect.getFrame());
        setVisible(true);
    }
    
    /**
     * Binds Enter for the whole window: it cancels if Cancel is the default button and otherwise
     * connects, even while focus is in the script area.
     */
    @Override
    protected JRootPane createRootPane()
    {
        KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
        JRootPane rootPane = super.createRootPane();
        rootPane.registerKeyboardAction(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if(cancelBtn.isDefaultButton()){
                    actionCancel();
                }else{
                    actionConnect();
                }
            }
        }, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
        return rootPane;
    }

    /**
     * Validate NE dialog inputs. NE could not be empty and must be a valid IP address.
     */
    void validateInput() throws InvalidDataException
    {
        // The editor check runs first and only ever names "NE", so a failing editor produces "'NE'
        // field could not be empty."; after that, the trimmed selected item must pass
        // CLIUIValidator.validNE.
        CLIIPAddrEditor neEditor = (CLIIPAddrEditor)neTxt.getEditor();
        String emptyInput = null;
        if (!neEditor.isValid())
        {
            emptyInput = "NE";
        } 
        if (emptyInput != null)
        {
            emptyInput = "'" + emptyInput + "' ";
            throw new InvalidDataException(emptyInput + "field could not be empty.");
        }
        if(!CLIUIValidator.validNE(neTxt.getSelectedItem().toString().trim())){
            throw new InvalidDataException("NE IP Address contains an invalid IP address.");
        }
    }

    /**
     * Initialize UI layout/components/events/etc.
     */
    private void initUI()
    {
        // Create and init NE IP combobox.
        if(OSUtils.isLinux()){
            // No support for multiple NEs in Linux version.
            List<String> neList = new ArrayList<String>();
            // On Linux the list holds only the current "host" property, and the combo is disabled
            // below, so the NE cannot be changed.
            neList.add(cliConnect.getPros().getProperty("host"));
            neTxt = new AutoCompleteCB(new CLIIPAddrEditor(neList));
        }else{
            // Read NE IP list from properties, and set it to Combobox.
            neTxt = new AutoCompleteCB(new CLIIPAddrEditor(UIPropertiesUtil.getInstance().readIPList()));
        }
        neTxt.setFocusable(true);
        if(OSUtils.isLinux()){
            neTxt.setEditable(false);
            neTxt.setEnabled(false);
        }
        
        // Main panel.
        setPreferredSize(new Dimension(380, 230));
        // Fixed size; pack in onLoad uses the preferred size set just above.
        setResizable(false);
        add(mainPane);
        mainPane.setLayout(new BorderLayout());
        // The panels are filled before they are added as tabs; index 0 is Connect and index 1 is
        // Script Editor, indices that loadData and the tab listener rely on.
        initConnectPanel();
        initScriptPanel();
        tabPane.addTab("Connect", nePane);
        tabPane.addTab("Script Editor", scriptPane);
        mainPane.add(tabPane, BorderLayout.CENTER);

        JPanel btnPane = new JPanel();
        btnPane.setLayout(new FlowLayout(FlowLayout.TRAILING));
        logLabel.setForeground(Color.BLUE);
        btnPane.add(connectBtn);
        btnPane.add(cancelBtn);
        logLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        JPanel bottomPane = new JPanel();
        // bottomPane keeps JPanel's default FlowLayout, so components appear in the order added:
        // the log link, then the buttons.
        bottomPane.add(logLabel, BorderLayout.EAST);
        bottomPane.add(btnPane, BorderLayout.WEST);
        mainPane.add(bottomPane, BorderLayout.SOUTH);
        
        // Listeners are attached before the first loadData, so the tab change made by loadData
        // already reaches the tab listener.
        initListeners();
        loadData(false);

    }
    
    private void initConnectPanel()
    {
        // Two columns: labels in column 0 and inputs in column 1. The rows are NE, view user, view
        // password, enable user and enable password; only row 0 has weights, and it sets the
        // column widths.
        nePane.setLayout(new GridBagLayout());
        JLabel neLbl = new RightLabel("NE (IP address)");
        JLabel userLbl = new RightLabel("User");
        JLabel userLblForEnable = new RightLabel("User (enable)");
        JLabel pwdLbl = new RightLabel("Password");
        JLabel viewPwdLbl = new RightLabel("Password");
        neTxt.setToolTipText("Supports both IPV4 and IPV6");
        userTxt.setToolTipText("Supports both local(for enable command) and centralized user");
        pwdTxt.setToolTipText("Allow empty for enable but mandatory for centralized user");
        viewPwdTxt.setToolTipText("Input local view_user's passowrd");
        connectBtn.setToolTipText("Save configration and connect to node");
        cancelBtn.setToolTipText("Cancel to save configration");
        
        nePane.add(neLbl, new GridBagConstraints(0, 0, 1, 1, 0.05, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        nePane.add(neTxt, new GridBagConstraints(1, 0, 1, 1, 0.1, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 3, 20), 0, 0));
        nePane.add(userLbl, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        // The view user name is a fixed label, so it cannot be edited and, being a JLabel, is not
        // part of the text-field snapshot.
        nePane.add(new JLabel("view_user"), new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 10, 3, 10), 0, 0));
        nePane.add(viewPwdLbl, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        nePane.add(viewPwdTxt, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 10, 3, 20), 0, 0));
        nePane.add(userLblForEnable, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        nePane.add(userTxt, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 10, 3, 20), 0, 0));
        nePane.add(pwdLbl, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        nePane.add(pwdTxt, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 10, 3, 20), 0, 0));
    }
    
    private void initScriptPanel()
    {
        // Script panel
        scriptPane.setLayout(new GridBagLayout());
        scriptPane.setLayout(new BorderLayout());
        // The script text scrolls in the centre, with Load and Save aligned to the right below it.
        JScrollPane scroller4Script = new JScrollPane();
        scroller4Script.setViewportView(scriptArea);
        scriptArea.setAutoscrolls(true);
        scriptPane.add(scroller4Script, BorderLayout.CENTER);
        
        JPanel scriptBtnPane = new JPanel();
        scriptBtnPane.setLayout(new FlowLayout(FlowLayout.TRAILING));
        scriptBtnPane.add(loadBtn);
        scriptBtnPane.add(saveBtn);
        scriptPane.add(scriptBtnPane, BorderLayout.SOUTH);
    }
    
    private void showScriptFileContent()
    {
        if(ScriptUtil.isScriptFileAvailable()){
            // Despite the key name, this context entry holds the full script file path, as the
            // Load handler stores scriptFile.getAbsolutePath() under it.
            String path = (String)CLIContext.getInstance().getContext("Script_file_dir");
            File file = new File(path);
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                // The buffer is sized from file.length() and filled by a single read, and only the
                // readSize bytes are decoded as UTF-8.
                byte[] data =  new byte[(int)file.length()];
                int readSize = fis.read(data);
                this.scriptArea.setText(new String(data, 0, readSize, "UTF-8"));
                // setText fires document events that switch to the edited colour, so the colour is
                // reset once the file content is shown.
                markScriptEdited(false);
                
            } catch (IOException e) {
                logger.error("Open script file failed", e);
            } finally {
                
                // Closing happens in finally so the stream is released on a read failure too; a
                // failure to close is only logged at debug level.
                if(fis != null){
                    try {
                        fis.close();
                    } catch (IOException e) {
                        logger.debug(e);
                    }
                }
            }
        }else{
            // Template shown when no script file is available; it uses the same CRLF line endings
            // that Save writes.
            scriptArea.setText("#Examples:\r\n$NE_IP_ADDRESS=12.3.3.6\r\n$USER_NAME=xxx\r\n$PASSWORD=xxx\r\n$VIEW_USER_PASSWORD=xxx\r\nshow version\r\nconfigure\r\nexit");
        }
    }

    private List<String> recordUIData()
    {
        List<String> currValues = new ArrayList<String>();
        // Collects JTextField children only, which includes both password fields because
        // JPasswordField extends JTextField; labels are skipped.
        for (Component comp : nePane.getComponents())
        {
            if (comp instanceof JTextField)
            {
                currValues.add(((JTextField) comp).getText());
            }
        }
        return currValues;
    }

    private void loadData(boolean clearPassword)
    {
        // The fields are filled first and the snapshot is taken afterwards, so cancel compares
        // against the values just loaded, not against older edits.
        readPropertiesAndContext(clearPassword);
        originalValues = recordUIData();
        // If the script tab is showing, its content is re-read before switching to Connect.
        // Selecting tab 0 when it is already selected fires no change event, so a call from the
        // tab listener does not recurse.
        if(this.tabPane.getSelectedIndex() == 1){
            showScriptFileContent();
        }
        this.tabPane.setSelectedIndex(0);
    }

    private boolean hasInputChanged()
    {
        List<String> currValues = recordUIData();
        // Both lists come from the same component walk, so they have the same length. Example:
        // saved ["", "a", ""] and current ["", "b", ""] differ at i = 1, so the result is true.
        int size = originalValues.size();
        for (int i = 0; i < size; i++)
        {
            if (!originalValues.get(i).equals(currValues.get(i)))
            {
                return true;
            }
        }
        return false;
    }

    private void restoreOriginalData()
    {
        int i = 0;
        // Walks the components in the same order as recordUIData, so the i-th text field gets back
        // the i-th saved value.
        for (Component comp : nePane.getComponents())
        {
            if (comp instanceof JTextField)
            {
                ((JTextField) comp).setText(originalValues.get(i++));
            }
        }
    }

    private void savePropertiesAndContexts()
    {
        // Save text field data to properties or static context.
        UIPropertiesUtil.getInstance().setUser(userTxt.getText());
        // Both passwords go only into CLIContext, under the same keys readPropertiesAndContext
        // reads back; the user name goes through UIPropertiesUtil.
        CLIContext.getInstance().setContext("Password", new String(pwdTxt.getPassword()));
        CLIContext.getInstance().setContext("viewuser_Password", new String(viewPwdTxt.getPassword()));
    }

    private void readPropertiesAndContext(boolean clearPassword)
    {
        // Read text field data from properties or static context.
        logLabel.setToolTipText(UIPropertiesUtil.getInstance().getLogFileDir());
        // The IP list is refreshed from properties only outside Linux, where the combo was built
        // from that list.
        if(!OSUtils.isLinux()){
            neTxt.setDataList(UIPropertiesUtil.getInstance().readIPList());
        }
        
        // The combo selection follows the "host" context entry only when it is set; otherwise the
        // current selection stays.
        Object selectedNE = CLIContext.getInstance().getContext("host");
        if(selectedNE != null){
            neTxt.setSelectedItem(selectedNE.toString());
        }

        userTxt.setText(UIPropertiesUtil.getInstance().getUser());
        pwdTxt.setText(clearPassword?"":(String) CLIContext.getInstance().getContext("Password"));
        viewPwdTxt.setText(clearPassword?"":(String) CLIContext.getInstance().getContext("viewuser_Password"));
    }

    private void actionConnect()
    {
        try
        {
            // Validate and get valid values to set properties.
            validateInput();
            // The host property changes only after validation passes; on failure the error dialog
            // is shown and the method returns with nothing saved and the dialog still open.
            cliConnect.getPros().setProperty("host", neTxt.getSelectedItem().toString().trim());
        }
        catch (InvalidDataException ex)
        {
            CLIToolUtils.showMessageDialog(mainPane, ex.getMessage(), "Invalid input", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Save configurations.
        savePropertiesAndContexts();
        
        // Close the current session anyhow
        
        CLIContext.getInstance().setContext("Session_state", AutoExecutor.SessionState.StartedLogin);
        // Session state is set to StartedLogin first; a terminal is restarted only if one already
        // exists.
        if(cliConnect.getVt1() != null){
            cliConnect.restartTerminal();
        }
        
        // Binds with the properties updated above, and the dialog is disposed only after that.
        cliConnect.bindConnector(cliConnect.getPros());
        
        dispose();
    }

    private void actionCancel()
    {
        // The dialog closes only when nothing changed or the user agrees to drop the changes.
        if(isCloseWithoutSave()){
            dispose();
        }
    }

    private void initListeners()
    {

        connectBtn.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                actionConnect();
            }
        });

        cancelBtn.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                actionCancel();
            }
        });
        
        loadBtn.addActionListener(new ActionListener(){
            
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // The chooser starts from the current script path. A valid choice becomes the new
                // script path in both cliConnect and CLIContext before the content is shown.
                File scriptFile = ScriptUtil.getSelectedFileFromFileChooser(tabPane,
                    (String)CLIContext.getInstance().getContext("Script_file_dir"), false, "Text file(.txt), cli file(.cli)", "txt", "cli");
                if(CLIUIValidator.validFile(scriptFile)){
                    cliConnect.updateScriptPath(scriptFile.getAbsolutePath());
                    CLIContext.getInstance().setContext("Script_file_dir", scriptFile.getAbsolutePath());
                    showScriptFileContent();
                    List<ScriptCommand> infos = ScriptUtil.getPreambleInfos(scriptFile.getAbsolutePath());
                    AutoExecutor.SessionState session = (AutoExecutor.SessionState)CLIContext.getInstance().getContext("Session_state");
                    // The import prompt appears only while the session is NotLoggedIn and the file
                    // has preamble entries; answering Yes imports them and sets isScriptLoaded so
                    // the Connect tab reloads.
                    if(session.ordinal() == AutoExecutor.SessionState.NotLoggedIn.ordinal()
                        && !ScriptUtil.noPreambleInfos(infos)){
                        int choose = CLIToolUtils.showConfirmDialog(null, ScriptUtil.appendPreambleInfo(infos), "Select Script File",
                            JOptionPane.YES_NO_OPTION);
                        if(choose == JOptionPane.YES_OPTION){
                            ScriptUtil.importSettings(infos);
                            isScriptLoaded = true;
                        }
                    }
                }
            }
        });
        
        saveBtn.addActionListener(new ActionListener(){
            
            @Override
            public void actionPerformed(ActionEvent event)
            {
                String path = (String)CLIContext.getInstance().getContext("Script_file_dir");
                // Without a script path, Save does nothing.
                if(path == null || path.trim().length() <= 0){
                    return;
                }
                try(Writer fw = new OutputStreamWriter(new FileOutputStream(new File(path)), "UTF-8")){
                  // A lone LF becomes CRLF, and existing CRLF pairs are left alone by the
                  // lookbehind. Example: "a\nb\r\nc" is written as "a\r\nb\r\nc". On an
                  // IOException the text keeps its edited colour.
                  fw.write(scriptArea.getText().replaceAll("(?<!\\r)\\n", "\r\n"));
                  markScriptEdited(false);
                }catch(IOException e){
                    logger.error("Save failed", e);
                }
            }
        });
        
        // Every document change, including setText from loading, sets the edited colour; the code
        // that loads text resets it afterwards.
        scriptArea.getDocument().addDocumentListener(new DocumentListener()
        {
            
            @Override
            public void changedUpdate(DocumentEvent event)
            {
                markScriptEdited(true);
            }

            @Override
            public void insertUpdate(DocumentEvent event)
            {
                markScriptEdited(true);
            }

            @Override
            public void removeUpdate(DocumentEvent event)
            {
                markScriptEdited(true);
            }
            
        });
        
        // Reload the connect data once settings have been imported from a script.
        tabPane.addChangeListener(new ChangeListener() {
            
            @Override
            public void stateChanged(ChangeEvent e)
            {
                // Reloads only when switching to Connect after an import, then clears the flag so
                // later tab switches keep the user's edits.
                if(tabPane.getSelectedIndex() == 0 && isScriptLoaded){
                    loadData(false);
                    isScriptLoaded = false;
                }
            }
        });

        // Add a mouse event listener for 'Select Log File'
        logLabel.addMouseListener(new SelectLogFileLinkActionListener());
    } 
    
    /**
     * Dark blue marks edited script text and black marks saved or loaded text; this colour is the
     * only edit marker the dialog keeps.
     */
    private void markScriptEdited(boolean enable)
    {
        if(enable){
            scriptArea.setForeground(new Color(31, 49, 122));
        }else{
            scriptArea.setForeground(Color.BLACK);
        }
    }

    /**
     * Returns true when nothing changed, or when the user confirms; in that case the fields first
     * get their snapshot values back.
     */
    private boolean isCloseWithoutSave(){
        if (hasInputChanged())
        {
            int choose = CLIToolUtils.showConfirmDialog(mainPane, "Do you want to continue? All changes will be lost.", "Cancel Warning",
                    JOptionPane.YES_NO_OPTION);
            if (choose == JOptionPane.YES_OPTION)
            {
                restoreOriginalData();
                return true;
            }
        }else{
            return true;
        }
        return false;
    }

    /**
     * super is not called, so the default close operation is not applied here; a window close goes
     * only through actionCancel and can be refused.
     */
    @Override
    protected void processWindowEvent(WindowEvent e)
    {
        // Don't close cliApp window directly if user config has not been saved.
        if (e.getID() == WindowEvent.WINDOW_CLOSING)
        {
            actionCancel();
        }
    }

    /**
     * Opens a chooser from the current log path. A read-only file brings a warning and nothing is
     * stored; a writable file becomes the log path and updates the link tooltip.
     */
    class SelectLogFileLinkActionListener extends MouseAdapter{
        
        @Override
        public void mouseClicked(MouseEvent e)
        {
            File logFile = ScriptUtil.getSelectedFileFromFileChooser(mainPane,
                UIPropertiesUtil.getInstance().getLogFileDir(), true, "Log file(.log), text file(.txt)", "log", "txt");
            if(CLIUIValidator.validFile(logFile)){
                if(!logFile.canWrite()){
                    CLIToolUtils.showMessageDialog(null, "Selected file is read-only.",
                        "Select Log File", JOptionPane.WARNING_MESSAGE);
                }else{
                    CLIToolUtils.showMessageDialog(null, "Load log file successful.",
                        "Select Log File", JOptionPane.INFORMATION_MESSAGE);
                    UIPropertiesUtil.getInstance().setLogFileDir(logFile.getAbsolutePath());
                    logLabel.setToolTipText(UIPropertiesUtil.getInstance().getLogFileDir());
                }
            }
        }
    }
    /**
     * Moves focus through a fixed list of components, wrapping from the last to the first and from
     * the first to the last.
     */
    class SelectNEDialogFocusTraversalPolicy extends FocusTraversalPolicy{

        private ArrayList<Component> comps;
        
        public SelectNEDialogFocusTraversalPolicy(ArrayList<Component> comps)
        {
            this.comps = comps;
        }
        
        @Override
        public Component getComponentAfter(Container aContainer, Component aComponent)
        {
            // indexOf returns -1 for a component that is not in the list, so -1 + 1 = 0 gives the
            // first entry. From saveBtn, at index 11 of 12, focus wraps to nePane.
            int compIdx = this.comps.indexOf(aComponent);
            if(compIdx == this.comps.size()-1){
                return getFirstComponent(aContainer);
            }
            return this.comps.get(compIdx+1);
        }

        @Override
        public Component getComponentBefore(Container aContainer, Component aComponent)
        {
            int compIdx = this.comps.indexOf(aComponent);
            // Index 0, or -1 for a component not in the list, wraps to the last entry, saveBtn.
            if(compIdx >0){
                return this.comps.get(compIdx-1);
            }
            return getLastComponent(aContainer);
        }

        @Override
        public Component getFirstComponent(Container aContainer)
        {    
            // The first and the default component are both nePane, the first entry of the list.
            return this.comps.get(0);
        }

        @Override
        public Component getLastComponent(Container aContainer)
        {
            return this.comps.get(this.comps.size()-1);
        }

        @Override
        public Component getDefaultComponent(Container aContainer)
        {
            return this.comps.get(0);
        }
        
    }
}
