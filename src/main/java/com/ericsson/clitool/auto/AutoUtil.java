/*
 * Shared helpers for a terminal session. A static table of prompt regexes, keyed by PromptType,
 * decides whether received output is complete by testing only its last non-empty line. A table of
 * ANSI colour templates, keyed by DisplayType, is used to highlight error text found in a
 * response. IP-address helpers and protocol detection complete the set. Detection runs connection
 * detectors on a shared cached thread pool and returns the first one to succeed. promptCfg is
 * global mutable state: resetPrompt and restoreDefaultPrompt swap its PasswordOrCommand entry for
 * every later caller.
 */
package com.ericsson.clitool.auto;

import com.ericsson.clitool.auto.AutoExecutor.DisplayType;
import com.ericsson.clitool.auto.AutoExecutor.PromptType;
import com.ericsson.clitool.config.ConnectionConfigContext;
import com.ericsson.clitool.connection.IConnectionTypeDetector;
import com.sshtools.profile.URI;

import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AutoUtil {
    private AutoUtil() {}

    private static AutoUtil inst = new AutoUtil();
    public static final String DEFAULT_EOL = System.getProperty("line.separator", "/n");
    /**
     * Matches a line ending in '>' or '#' plus optional whitespace, or ending in "User:" or
     * "Password:"; for example "router# " matches the first alternative.
     */
    public static final String DEFAULT_PROMPT = "(^.+(>|#)\\s*$)|(User:\\s*$)|(Password:\\s*$)";

    public static AutoUtil getInstance(){
        return inst;
    }

    public enum ProtocolType{Telnet, SSH}


    /**
     * A cached pool creates threads on demand and reuses idle ones; getProtocol submits its
     * detector tasks here.
     */
    static ExecutorService executorService = Executors.newCachedThreadPool();

    /**
     * A plain HashMap shared by all callers and written again by resetPrompt and
     * restoreDefaultPrompt, with no synchronization.
     */
    public final static HashMap<PromptType, Pattern> promptCfg = new HashMap<PromptType, Pattern>();

    static{
        promptCfg.put(PromptType.CentralizedUser, Pattern.compile("User:\\s*$"));
        promptCfg.put(PromptType.Password, Pattern.compile("Password:\\s*$"));
        promptCfg.put(PromptType.Command, Pattern.compile("^.*(>|#)\\s*$"));
        promptCfg.put(PromptType.PasswordOrCommand, Pattern.compile(DEFAULT_PROMPT));
        // Not anchored, so checkResponse's find() can hit anywhere in the data; the trailing \s*
        // also takes in a following line break.
        promptCfg.put(PromptType.Error, Pattern.compile("((% ERROR.*)|(Invalid.*)|(Incomplete.*)|(ERROR.*))\\s*"));
    }

    public final static HashMap<DisplayType, String> displayCfg = new HashMap<DisplayType, String>();

    static
    {
        // ANSI escapes: reset, then bold colour (32 green, 31 red, 36 cyan), then the text through
        // %s, then reset.
        displayCfg.put(DisplayType.GreetingMessage,"\033[0m\033[01;32m%s\033[0m");
        displayCfg.put(DisplayType.ErrorMessage,"\033[0m\033[01;31m%s\033[0m");
        displayCfg.put(DisplayType.SystemInfo,"\033[0m\033[01;36m%s\033[0m");
    }

    public static boolean isResponseComplete(String received, Pattern p)
    {
        // Splitting on runs of CR/LF drops trailing empty pieces, so "show ver\r\nrouter# \r\n"
        // gives ["show ver", "router# "]; input made only of line breaks gives an empty array and
        // counts as complete.
        String[] lastlineOfData = received.split("[\\n\\r]+");
        if (lastlineOfData.length == 0)
        {
            return true;
        }
        String lastLine = lastlineOfData[lastlineOfData.length-1];
        return matched(p, lastLine);
    }

    public static boolean isResponseComplete(String received, PromptType type)
    {
        return isResponseComplete(received, promptCfg.get(type));
    }


    public static String getFormatedIP(String ipaddress)
    {
        if (isLiteralIPV6Addr(ipaddress)) return "["+ipaddress+"]";
        else return ipaddress;
    }

    public URI getProtocol(String ip) throws Exception {
        Collection<IConnectionTypeDetector> pingers = ConnectionConfigContext.getInstance().getConnectionDetectors(ip);
        try {
            // invokeAny returns the result of the first detector that finishes without throwing
            // and cancels the rest; if every detector fails, the cause of the ExecutionException
            // is rethrown.
            return executorService.invokeAny(pingers);
        } catch (InterruptedException e) {
            throw e;
        } catch (ExecutionException e)
        {
            throw (Exception)e.getCause();
        }
    }

    public static String getDisplayString(String ori, DisplayType type)
    {
        return String.format(displayCfg.get(type), ori);
    }


    public static String decorateResponse(String data)
    {
        Response res = checkResponse(data);
        if (res.getDisplayType()==DisplayType.NormalResponse) return data;
        // quoteReplacement escapes '$' and '\' so the coloured text is inserted literally; every
        // match of the Error pattern in data is then replaced by the coloured text of the first
        // match.
        String displayString = Matcher.quoteReplacement(getDisplayString(res.getMatchedData(), res.getDisplayType()));
        data = data.replaceAll(promptCfg.get(res.getPromptType()).pattern(), displayString);
        return data;
    }

    public static Response checkResponse(String data)
    {
        // Only the first error match is recorded; when nothing matches, the Response is returned
        // without any setter being called.
        Matcher m = promptCfg.get(PromptType.Error).matcher(data);
        Response res = new Response();
        if ( m.find() )
        {
            res.setPromptType(PromptType.Error);
            res.setDisplayType(DisplayType.ErrorMessage);
            res.setMatchedData(m.group());
        }
        return res;
    }

    public static void resetPrompt(String newPrompt)
    {
        // Compiling happens before the put, so an invalid regex throws PatternSyntaxException and
        // leaves the previous prompt in place.
        promptCfg.put(PromptType.PasswordOrCommand, Pattern.compile(newPrompt));
    }

    public static void restoreDefaultPrompt()
    {
        promptCfg.put(PromptType.PasswordOrCommand, Pattern.compile(DEFAULT_PROMPT));
    }

    public static boolean isWellFormedIPAddress(String address) {
        if(URI.isWellFormedIPv4Address(address)) return true;
        // The IPv6 check expects the bracketed reference form, so the bare address is wrapped
        // first.
        if(URI.isWellFormedIPv6Reference("["+address+"]")) return true;
        return false;
    }

    public static boolean isLiteralIPV6Addr(String address) {
        if (address == null) return false;
        // Any colon is enough here, with no check of the address format itself.
        return address.indexOf(":") >=0;
    }

    private static boolean matched(Pattern p, String received_text)
    {
        Matcher m = p.matcher(received_text);
        // find() succeeds on a partial match within the line; anchored patterns such as the
        // Command one still require the whole line.
        return m.find();
    }
}
