/*
 * Turns one line of an automation script into a classified command. The first character of the
 * trimmed line picks the kind: comment ('#' or '!'), preamble variable ('$'), meta-command ('&'),
 * normal command (ASCII letter) or unsupported. Params is then filled through the static regex
 * tables: slot 0 holds a keyword or the raw line, and slot 1 holds the extracted value. A preamble
 * or meta line that matches no pattern keeps its subtype as NotSupported and both slots as "NA".
 * Only unsupported lines and malformed IP preambles mark the command invalid.
 */
package com.ericsson.clitool.auto;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScriptCommand {
    public static enum CommandType {NormalCommand,MetaCommand,PreambleInfo,Comment,NotSupported}
    public static enum MetaCommandType {EXPECT, TIMEOUT, TOP_LEVEL, DELAY, NotSupported}
    /**
     * toString gives the script variable name for display, for example PWD as "PASSWORD" and IP as
     * "NE_IP_ADDRESS".
     */
    public static enum PreambleType 
    {
        IP, 
        USER_NAME, PWD, VIEW_PWD, 
        LOG_FILE, 
        TIMEOUT, 
        /** Timeout preamble whose value consists of digits only. **/
        TIMEOUT_FULL_MATCH, 
        NotSupported;

        @Override
        public String toString() {
            String val = new String();
            switch (this) {
            case IP:
                val = "NE_IP_ADDRESS";
                break;
            case USER_NAME:
                val = name();
                break;
            case PWD:
                val = "PASSWORD";
                break;
            case VIEW_PWD:
                val = "VIEW_USER_PASSWORD";
                break;
            case LOG_FILE:
                val = name();
                break;
            case TIMEOUT:
                val = "DEFAULT_TIMEOUT";
                break;
            case NotSupported:
                val = name();
                break;
            default:
                break;
            }
            return val;
        }
    }

    private CommandType commandType = CommandType.NormalCommand;
    private PreambleType preambleType = PreambleType.NotSupported;
    private MetaCommandType metaCmdType = MetaCommandType.NotSupported;
    /**
     * Two slots, both "NA" until fillParams sets them; getParams hands out this same array.
     */
    private String[] Params = {"NA","NA"};

    /**
     * Public and static, so these patterns are shared by every instance.
     */
    public static HashMap<MetaCommandType, Pattern> metaRegexCfg = new HashMap<MetaCommandType, Pattern>();

    static{
        // The backreference \1 requires the same quote (', " or /) at both ends, or none. With
        // mismatched quotes, as in &EXPECT "abc, group 1 backtracks to empty and the text becomes
        // "abc including the quote.
        metaRegexCfg.put(MetaCommandType.EXPECT, Pattern.compile("\\&EXPECT\\s+(['\"/]?)(.+)\\1"));
        // The fill methods test with String.matches, which needs a whole-line match, so patterns
        // without ^ and $ (EXPECT, DELAY, IP) behave as if anchored.
        metaRegexCfg.put(MetaCommandType.TIMEOUT, Pattern.compile("^\\&TIMEOUT\\s+(\\d+)$"));
        metaRegexCfg.put(MetaCommandType.TOP_LEVEL, Pattern.compile("^&TOP_LEVEL$"));
        metaRegexCfg.put(MetaCommandType.DELAY, Pattern.compile("\\&DELAY\\s+(\\d+)"));
    }

    public static HashMap<PreambleType, Pattern> preambleRegexCfg = new HashMap<PreambleType, Pattern>();

    static {
        preambleRegexCfg.put(PreambleType.IP, Pattern.compile("\\$NE_IP_ADDRESS\\s*=\\s*(.+)$"));
        preambleRegexCfg.put(PreambleType.USER_NAME, Pattern.compile("^\\$USER_NAME\\s*=\\s*(.+)$"));
        preambleRegexCfg.put(PreambleType.VIEW_PWD, Pattern.compile("^\\$VIEW_USER_PASSWORD\\s*=\\s*(.+)$"));
        preambleRegexCfg.put(PreambleType.PWD, Pattern.compile("^\\$PASSWORD\\s*=\\s*(.+)$"));
        preambleRegexCfg.put(PreambleType.LOG_FILE, Pattern.compile("^\\$LOG\\_FILE\\s*=\\s*(.+)$"));
        preambleRegexCfg.put(PreambleType.TIMEOUT, Pattern.compile("^\\$DEFAULT_TIMEOUT\\s*=\\s*(.+)$"));
        // Digits-only variant used only to pull the value out once the looser TIMEOUT pattern has
        // matched.
        preambleRegexCfg.put(PreambleType.TIMEOUT_FULL_MATCH, Pattern.compile("^\\$DEFAULT_TIMEOUT\\s*=\\s*(\\d+)$"));
    }

    /**
     * Stays true for comments, normal commands and unmatched preamble or meta lines; ScriptUtil
     * keeps only valid commands.
     */
    private boolean isValid = true;

    public boolean isValid() {
        return isValid;
    }

    /**
     * A null line throws NullPointerException at trim().
     */
    public ScriptCommand(String line)
    {
        buildCommand(line.trim());
    }

    private void buildCommand(String line)
    {
        // Checked in order on the first character only, so a line like "#$X=1" is a comment.
        if(line.startsWith("#") || line.startsWith("!"))
        {
            commandType = CommandType.Comment;
        }
        else if(line.startsWith("$"))
        {
            commandType = CommandType.PreambleInfo;
        }
        else if(line.startsWith("&"))
        {
            commandType = CommandType.MetaCommand;
        }
        else if(!line.isEmpty() && Pattern.matches("[a-zA-Z]", line.subSequence(0, 1)))
        {
            commandType = CommandType.NormalCommand;
        }
        else
        {
            commandType = CommandType.NotSupported;
            isValid = false;
        }
        fillParams(line);
    }

    private void fillParams(String line)
    {
        switch (commandType) {
        case MetaCommand:
            fillMetaCommand(line);
            break;
        case PreambleInfo:
            fillPreambleInfo(line);
            break;
        // Comment, NotSupported and NormalCommand all store the whole trimmed line in Params[0]
        // and fall through to default, which only breaks.
        case Comment:
        case NotSupported:
        case NormalCommand:
            Params[0] = line;
        default:
            break;
        }
    }
    private void fillMetaCommand(String line)
    {
        // Tested in order EXPECT, TOP_LEVEL, TIMEOUT, DELAY; the first whole-line match wins. An
        // unmatched "&" line stays valid, with metaCmdType NotSupported.
        if (line.matches(metaRegexCfg.get(MetaCommandType.EXPECT).pattern()))
        {
            // A second Matcher is needed because String.matches does not expose groups; find()
            // then succeeds because the whole line already matched.
            Matcher m = metaRegexCfg.get(MetaCommandType.EXPECT).matcher(line);
            metaCmdType = MetaCommandType.EXPECT;
            if ( m.find() )
            {
                Params[0] = "EXPECT";
                // group 1 is the optional quote character, group 2 the expected text
                Params[1] = m.group(2);
            }
        }
        else if (line.matches(metaRegexCfg.get(MetaCommandType.TOP_LEVEL).pattern()))
        {
            Matcher m = metaRegexCfg.get(MetaCommandType.TOP_LEVEL).matcher(line);
            metaCmdType = MetaCommandType.TOP_LEVEL;
            if ( m.find() )
            {
                // Only Params[0] is set; Params[1] keeps "NA".
                Params[0] = "^Z";
            }
        }
        else if (line.matches(metaRegexCfg.get(MetaCommandType.TIMEOUT).pattern()))
        {
            Matcher m = metaRegexCfg.get(MetaCommandType.TIMEOUT).matcher(line);
            metaCmdType = MetaCommandType.TIMEOUT;
            if ( m.find() )
            {
                Params[0] = "TIMEOUT";
                // Kept as text, digits only; nothing is parsed into a number here.
                Params[1] = m.group(1);
            }
        }
        
        else if (line.matches(metaRegexCfg.get(MetaCommandType.DELAY).pattern()))
        {
            Matcher m = metaRegexCfg.get(MetaCommandType.DELAY).matcher(line);
            metaCmdType = MetaCommandType.DELAY;
            if ( m.find() )
            {
                Params[0] = "DELAY";
                Params[1] = m.group(1);
            }
       
        }
    }

    private void fillPreambleInfo(String line)
    {
        // Params[0] keywords differ from PreambleType.toString, for example VIEW_PWD stores
        // "VIEWUSER_PASSWORD".
        if (line.matches(preambleRegexCfg.get(PreambleType.IP).pattern()))
        {
            Matcher m = preambleRegexCfg.get(PreambleType.IP).matcher(line);
            preambleType = PreambleType.IP;
            if ( m.find() )
            {
                Params[0] = "IP_ADDRESS";
                Params[1] = m.group(1);
                // This is the only preamble check that can make a command invalid and drop it from
                // ScriptUtil's lists.
                if (!AutoUtil.isWellFormedIPAddress(Params[1])) 
                {
                	isValid = false;
                }
            }
        }
        else if (line.matches(preambleRegexCfg.get(PreambleType.VIEW_PWD).pattern()))
        {
            Matcher m = preambleRegexCfg.get(PreambleType.VIEW_PWD).matcher(line);
            preambleType = PreambleType.VIEW_PWD;
            if ( m.find() )
            {
                Params[0] = "VIEWUSER_PASSWORD";
                Params[1] = m.group(1);
            }
        }
        else if (line.matches(preambleRegexCfg.get(PreambleType.USER_NAME).pattern()))
        {
            Matcher m = preambleRegexCfg.get(PreambleType.USER_NAME).matcher(line);
            preambleType = PreambleType.USER_NAME;
            if ( m.find() )
            {
                Params[0] = "USER_NAME";
                Params[1] = m.group(1);
            }
        }
        
        else if (line.matches(preambleRegexCfg.get(PreambleType.PWD).pattern()))
        {
            Matcher m = preambleRegexCfg.get(PreambleType.PWD).matcher(line);
            preambleType = PreambleType.PWD;
            if ( m.find() )
            {
                Params[0] = "PASSWORD";
                Params[1] = m.group(1);
            }
        }
        
        else if (line.matches(preambleRegexCfg.get(PreambleType.LOG_FILE).pattern()))
        {
            Matcher m = preambleRegexCfg.get(PreambleType.LOG_FILE).matcher(line);
            preambleType = PreambleType.LOG_FILE;
            if ( m.find() )
            {
                Params[0] = "LOG_FILE";
                Params[1] = m.group(1);
            }
        }
        
        else if (line.matches(preambleRegexCfg.get(PreambleType.TIMEOUT).pattern()))
        {
            // Params[0] is set before the value is known. "$DEFAULT_TIMEOUT = 30s" matches the
            // loose pattern but not the digits-only one, so preambleType is TIMEOUT while
            // Params[1] stays "NA".
            Params[0] = "TIMEOUT";
            Matcher m = preambleRegexCfg.get(PreambleType.TIMEOUT_FULL_MATCH).matcher(line);
            preambleType = PreambleType.TIMEOUT;
            if ( m.find() )
            {
                Params[1] = m.group(1);
            }
        }
    }

    public CommandType getCommandType() {
        return commandType;
    }

    /**
     * Returns the internal array, so changes made by a caller alter this command.
     */
    public String[] getParams() {
        return Params;
    }

    public MetaCommandType getMetaCmdType() {
        return metaCmdType;
    }

    public PreambleType getPreambleType() {
        return preambleType;
    }
}
