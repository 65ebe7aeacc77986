/*
 * Defines the Apache Commons CLI options the tool accepts on its command line and gathers them
 * into the public static options set, which is filled once in the static initializer. help, c and
 * e are flags without values. host, user, password, vu_password and scriptpath each take one
 * value. The public name constants let callers look up parsed values without repeating literal
 * strings.
 */
package com.ericsson.clitool.help;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

public class CommandLineHelp {
    public static final String HELP_OPT = "help";

    /**
     * Short names are given with one dash, for example -c or -e.
     */
    public static final String AUTO_CONN_OPT = "c";

    public static final String AUTO_EXE_OPT = "e";

    /**
     * This same string is used both as the option name and as its argument label, so usage shows
     * -password <password>.
     */
    public static final String ARG_NAME_PASSWORD = "password";

    public static final String ARG_NAME_VU_PASSWORD = "vu_password";

    // create the Options
    private static final Option help = new Option(HELP_OPT, false, "print usage of the clitool commandline");

    private static final Option autoConnect = new Option(AUTO_CONN_OPT, false,
        "automatically connect if required parameters provided");

    private static final Option autoExecute = new Option(AUTO_EXE_OPT, false,
        "automatically execut the specified script after connected");

    // create the ipaddr Option
    private static final Option host =
        OptionBuilder.hasArg().withArgName("ip address").withDescription("host ip address").create("host");

    // create the user Option
    private static final Option user =
        OptionBuilder.hasArg().withArgName("user name")
            .withDescription("user name for enable command, or for centralized login").create("user");

    // create the password Option
    private static final Option password =
        OptionBuilder.hasArg().withArgName(ARG_NAME_PASSWORD)
            .withDescription("password for enable command, or for centralized login").create(ARG_NAME_PASSWORD);

    // create the viewuser_pwd Option
    private static final Option vu_password = OptionBuilder.hasArg().withArgName(ARG_NAME_VU_PASSWORD)
        .withDescription("view_user password, only for local login").create(ARG_NAME_VU_PASSWORD);

    // create the script file path Option
    private static final Option scriptpath =
        OptionBuilder.hasArg().withArgName("path").withDescription("script file path, executed after loged in")
            .create("scriptpath");

    // Options is containers of options
    public static final Options options = new Options();

    static {
        options.addOption(help);
        options.addOption(autoConnect);
        options.addOption(autoExecute);
        options.addOption(host);
        options.addOption(user);
        options.addOption(password);
        options.addOption(vu_password);
        options.addOption(scriptpath);
    }

    /**
     * The private constructor stops instantiation, since the class only holds static definitions.
     */
    private CommandLineHelp() {
        // Nothing need to do
    }

}
