/*
 * Reads a script file as UTF-8 line by line, skipping blank and "cliunlock" lines. Each remaining
 * line becomes a ScriptCommand, and only the valid ones are kept. Two filters over that list give
 * preamble entries or runnable commands, and each call reads the file again. Preamble lists can be
 * checked for supported entries, and their values can either be applied to the shared CLIContext
 * and UIPropertiesUtil settings or rendered as confirmation text with passwords masked. A Swing
 * helper picks an existing file or creates one.
 */
package com.ericsson.clitool.auto;

import com.ericsson.clitool.auto.ScriptCommand.CommandType;
import com.ericsson.clitool.auto.ScriptCommand.PreambleType;
import com.ericsson.clitool.gui.CLIContext;
import com.ericsson.clitool.gui.CLIUIValidator;
import com.ericsson.clitool.gui.UIPropertiesUtil;
import com.ericsson.clitool.util.CLIToolUtils;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import no.dravivio.common.Logger;

public class ScriptUtil {

	private static UIPropertiesUtil uiProsInstance = UIPropertiesUtil.getInstance();
	private static Logger logger = Logger.getLogger();

	private ScriptUtil() {
	}

	/**
	 * Any I/O failure ends in whatever getAllCommands managed to read, often an empty list.
	 */
	public static List<ScriptCommand> getPreambleInfos(String fileName) {
		List<ScriptCommand> cmds = getAllCommands(fileName);
		List<ScriptCommand> infos = new ArrayList<ScriptCommand>();
		for (ScriptCommand info : cmds)
			if (info.getCommandType() == CommandType.PreambleInfo)
				infos.add(info);
		return infos;
	}

	public static List<ScriptCommand> getRunnableCmds(String fileName) {
		List<ScriptCommand> cmds = getAllCommands(fileName);
		List<ScriptCommand> scripts = new ArrayList<ScriptCommand>();
		for (ScriptCommand cmd : cmds) {
			CommandType cmdType = cmd.getCommandType();
			// Keeps NormalCommand and MetaCommand entries in file order, including meta lines
			// whose subtype stayed NotSupported.
			if (cmdType != CommandType.NormalCommand
					&& cmdType != CommandType.MetaCommand)
				continue;
			scripts.add(cmd);
		}
		return scripts;
	}

	public static List<ScriptCommand> getAllCommands(String fileName) {
		List<ScriptCommand> commands = new ArrayList<ScriptCommand>();
		// try-with-resources closes the reader and the stream on both normal exit and failure.
		try (FileInputStream fin = new FileInputStream(fileName);
			 BufferedReader reader = new BufferedReader(new InputStreamReader(
					fin, "UTF-8"))) {
			for (String line; ((line = reader.readLine()) != null);) {

                if(line.trim().isEmpty())
                    continue;

                // Case-insensitive, so "CLIUnlock" is skipped as well.
                if(("cliunlock".equalsIgnoreCase(line.trim())))
                    continue;

				ScriptCommand cmd = new ScriptCommand(line.trim());
				if (cmd.isValid())
					commands.add(cmd);
			}

		} catch (IOException e) {
			// A missing file or read error is only logged at debug level; commands read before the
			// failure are still returned.
			logger.debug(e);
		}
		return commands;
	}

	public static boolean isScriptFileAvailable() {
		// A path made only of whitespace counts as unavailable.
		String path = (String) CLIContext.getInstance().getContext("Script_file_dir");
		return path != null && path.trim().length() > 0;
	}

	public static void importSettings(List<ScriptCommand> infos) 
	{
		for (ScriptCommand cmd : infos)
		{
			// Slot 1 may be "NA", for example a TIMEOUT preamble whose value is not digits only.
			String val = cmd.getParams()[1];
			switch (cmd.getPreambleType())
			{
				// IP, LOG_FILE and TIMEOUT are applied only when their validator accepts the
				// value; user name and passwords are stored as given. A later entry of the same
				// type overwrites an earlier one.
				case IP:if (CLIUIValidator.validNE(val))CLIContext.getInstance().setContext("host", val); break;
				case USER_NAME:uiProsInstance.setUser(val); break;
				case VIEW_PWD:CLIContext.getInstance().setContext("viewuser_Password", val); break;
				case PWD:CLIContext.getInstance().setContext("Password", val); break;
				case LOG_FILE:if (CLIUIValidator.validFile(val)) uiProsInstance.setLogFileDir(val);break;
				case TIMEOUT:if (CLIUIValidator.validTimeout(val)) uiProsInstance.setTimeout(val);break;
				default:break;
			}
		}
	}

    public static File getSelectedFileFromFileChooser(Component parent, String currDirPath, boolean isSupportCreate,
            String desc, String... extensions) {
        // init a file chooser
        JFileChooser fileChooser = new JFileChooser(currDirPath);
        // set file filter
        fileChooser.setFileFilter(new FileNameExtensionFilter(desc, extensions));
        // disable the "All files" option
        fileChooser.setAcceptAllFileFilterUsed(false);
        // set dialog style to open file
        int choose = fileChooser.showOpenDialog(parent);
        File selectedFile = null;
        // Cancelling or closing the dialog leaves selectedFile null, so the method returns null.
        if (choose == JFileChooser.APPROVE_OPTION) {
            selectedFile = fileChooser.getSelectedFile();
            // Checked again because the user can type a name that the extension filter would not
            // list.
            if (null != selectedFile && fileChooser.getFileFilter().accept(selectedFile)) {
                if (!selectedFile.exists()) {
                    if (isSupportCreate) {
                        try {
                            // If creation throws, an error dialog is shown and the final exists()
                            // check makes the method return null.
                            selectedFile.createNewFile();
                        } catch (IOException e) {
                            logger.debug("Failed to create a log file.", e);
                            CLIToolUtils.showMessageDialog(parent, "The file '" + selectedFile.getName()
                                    + "' could not be created.", "Open file", JOptionPane.ERROR_MESSAGE);
                        }
                    } else {
                        CLIToolUtils.showMessageDialog(parent, "The file '" + selectedFile.getName()
                                + "' could not be found.", "Open file", JOptionPane.ERROR_MESSAGE);
                    }
                }
            } else {
                CLIToolUtils.showMessageDialog(parent, "The file '" + selectedFile.getName()
                        + "' could not be accepted.", "Open file", JOptionPane.ERROR_MESSAGE);
            }
        }
        // Single exit: only a file that exists at this point is returned, which covers both the
        // not-found and the failed-create cases.
        return null != selectedFile && selectedFile.exists() ? selectedFile : null;
    }

    /**
     * True when the list is empty or every entry has preamble type NotSupported; comparing
     * ordinals here is the same as comparing the constants.
     */
    public static boolean noPreambleInfos(List<ScriptCommand> infos) {
        if (infos.isEmpty())
            return true;
        for (ScriptCommand cmd : infos)
            if (cmd.getPreambleType().ordinal() != PreambleType.NotSupported.ordinal())
                return false;
        return true;
    }

    public static String appendPreambleInfo(List<ScriptCommand> infos) {
        String val;
        StringBuilder body = new StringBuilder("Do you want CLI Tool to use the following parameters\nfrom the selected script file?\n\n");
        for (ScriptCommand cmd : infos) {
            PreambleType preType = cmd.getPreambleType();
            val = cmd.getParams()[1];
            if (preType.ordinal() == PreambleType.NotSupported.ordinal())
                continue;
            // Uses PreambleType.toString, so a PWD entry is shown as "$PASSWORD=".
            body.append("$").append(preType.toString()).append("=");
            switch (cmd.getPreambleType()) {
            case VIEW_PWD:
            case PWD:
                // mask passwords, at most 15 characters
                int size = val.length();
                // For example, an 8-character password prints "********", and a 20-character one
                // prints 15 stars.
                for (int i = 0; i < size && i < 15; i++)
                    body.append("*");
                body.append("\n");
                break;
            case LOG_FILE:
                body.append(val).append("\n");
                // The warning goes on its own line after the value, and only when the validator
                // rejects the path.
                if (!CLIUIValidator.validFile(val))
                    body.append(" (")
                            .append("Load file incorrect, please ensure it has prepared in advance.")
                            .append(")\n");
                break;
            case TIMEOUT:
                body.append(val).append("\n");
                if (!CLIUIValidator.validTimeout(val))
                    body.append(" ('Timeout' ").append("contains invalid input.").append(")\n");
                break;
            default:
                // Reached by IP and USER_NAME entries, which are shown as plain text.
                body.append(val).append("\n");
                break;
            }
        }
        // Ends the text with a blank line after the last parameter.
        body.append("\n");
        return body.toString();
    }
}
