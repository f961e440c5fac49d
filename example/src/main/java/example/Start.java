/*
 * After the host starts, main installs each plug-in descriptor it finds, starts the framework,
 * then reads standard input to its end. Each line that is neither blank nor starting with # is
 * echoed and handed to run, which switches on its first word. A failing command prints its
 * exception, and the loop goes on to the next line.
 */
package example;

import com.atlassian.jira.util.SimpleErrorCollection;
import com.fasterxml.jackson.databind.ObjectMapper;

import fr.garbelia.jira.apm.api.product.Product;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import standin.Host;
import standin.HostData;
import standin.HostWeb;

/**
 * Does Jira's part: boots the stand-in host from a data file (the default one, or the file given), loads every
 * plug-in found on the class path, starts the framework, then runs the commands read from standard input, one a
 * line, and prints what each returns.
 */
public final class Start {

  /**
   * Printed for the help command and for any unknown first word.
   */
  private static final String HELP = String.join("\n",
      "login USER                        the user who is logged in",
      "logout                            nobody logged in",
      "action ALIAS[!COMMAND] [NAME=VALUE...] [file:NAME=PATH...]",
      "                                  a web action; files are uploaded in a multipart request (file:NAME= an empty field);",
      "                                  it carries the session's XSRF token, as a page's form does, unless atl_token is given",
      "rest METHOD PATH [JSON]           a REST call, e.g. rest POST /apm/1.0/licenses/register {...}",
      "module PLUGIN_KEY XML_FILE        a module element given as an XML file, loaded as a module of the plug-in",
      "enable|disable|uninstall PLUGIN_KEY",
      "product I18N_KEY                  asks the licensed product, as its plug-in's code would (the key names the operation)",
      "help");

  private Start() {
  }

  public static void main(String[] _args) throws Exception {
    Host host;
    // The stream is closed once the data is read; with no argument, host.json is read from the
    // class path root.
    try (InputStream data = _args.length > 0 ? new FileInputStream(_args[0]) : Start.class.getResourceAsStream("/host.json")) {
      host = Host.start(HostData.read(data));
    }
    // Each atlassian-plugin.xml found on the class path is installed before the framework starts.
    for (URL pluginXml : Collections.list(Start.class.getClassLoader().getResources("atlassian-plugin.xml"))) {
      System.out.println("installed " + host.install(pluginXml).getKey());
    }
    host.startFramework();
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    for (String line = in.readLine(); line != null; line = in.readLine()) {
      if (!line.isBlank() && !line.startsWith("#")) {
        System.out.println("> " + line);
        try {
          // A limit of three keeps the rest of the line whole: "rest POST /a {"x": 1}" gives rest,
          // POST and "/a {"x": 1}", which run splits again.
          run(host, line.trim().split("\\s+", 3));
        } catch (Exception e) {
          System.out.println("failed: " + e);
        }
      }
    }
  }

  private static void run(Host _host, String[] _words) throws Exception {
    // Used only to pretty-print REST bodies.
    ObjectMapper json = new ObjectMapper().enable(SerializationFeature.INDENT_OUTPUT);
    switch (_words[0]) {
      case "login":
        _host.loggedInUser = _words[1];
        break;
      case "logout":
        _host.loggedInUser = null;
        break;
      case "action":
        Map<String, String> parameters = new LinkedHashMap<>();
        Map<String, File> files = new LinkedHashMap<>();
        // No third word means no parameters; each parameter splits at its first '=', so a value
        // may hold '=', and a bare name gets an empty value.
        for (String parameter : _words.length > 2 ? _words[2].split("\\s+") : new String[0]) {
          String[] nameAndValue = parameter.split("=", 2);
          if (nameAndValue[0].startsWith("file:")) {
            // file:NAME=PATH uploads that file, while file:NAME or file:NAME= maps to null, which
            // is sent as an empty file field.
            files.put(nameAndValue[0].substring(5), nameAndValue.length < 2 || nameAndValue[1].isEmpty() ? null : new File(nameAndValue[1]));
          } else {
            parameters.put(nameAndValue[0], nameAndValue.length > 1 ? nameAndValue[1] : "");
          }
        }
        // Adds the session's XSRF token only when atl_token was not given, so a given token, even
        // an empty one, is sent as is.
        parameters.putIfAbsent("atl_token", _host.web.xsrfToken());
        HostWeb.ActionResult result = _host.web.runAction(_words[1], parameters, files);
        System.out.println("result: " + result.result);
        System.out.println("redirect: " + result.redirect);
        System.out.println("errors: " + result.action.getErrors());
        System.out.println("error messages: " + result.action.getErrorMessages());
        // Printed only when the action produced a page.
        if (result.html != null) {
          System.out.println(result.html);
        }
        break;
      case "rest":
        // The path comes first, then after whitespace an optional JSON body, passed as null if
        // absent; a rest line of fewer than three words fails here.
        String[] pathAndBody = _words[2].split("\\s+", 2);
        HostWeb.RestResult answer = _host.web.rest(_words[1], pathAndBody[0], pathAndBody.length > 1 ? pathAndBody[1] : null);
        System.out.println("status: " + answer.status);
        System.out.println("cache-control: " + answer.cacheControl);
        // readTree throws on a body that is not JSON, which main prints as a failure.
        System.out.println(answer.json == null ? "(no body)" : json.readTree(answer.json).toPrettyString());
        break;
      case "module":
        // The plug-in must already be installed under that key, and the XML file is passed as a
        // file URL.
        _host.plugins.get(_words[1]).loadModule(new File(_words[2]).toURI().toURL());
        System.out.println("loaded " + _words[2] + " into " + _words[1]);
        break;
      case "product":
        // Taken from the product's singleton rather than from the host; checkLicense fills the
        // collection before the flags are printed, and the second word is the message key.
        Product product = fr.garbelia.jira.alkpf.Product.getInstance();
        SimpleErrorCollection errors = new SimpleErrorCollection();
        product.checkLicense(errors);
        System.out.println("plug-in: " + product.getPluginKey() + ", licensed plug-ins: " + product.getLicensedPluginKeys());
        System.out.println("setup: " + product.isLicenseSetup() + ", installed: " + product.isLicenseInstalled() + ", valid: "
            + product.isLicenseValid() + ", evaluation: " + product.isEvaluationLicense());
        System.out.println("check: " + errors.getErrorMessages());
        System.out.println("message: " + product.getLicenseHtmlMessage(_words[1]));
        break;
      case "enable":
        _host.enable(_words[1]);
        break;
      case "disable":
        _host.disable(_words[1]);
        break;
      case "uninstall":
        _host.uninstall(_words[1]);
        break;
      // Any other first word, help included, prints the help.
      default:
        System.out.println(HELP);
    }
  }
}
