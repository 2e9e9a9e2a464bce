package example;

import java.nio.file.Files;
import java.nio.file.Path;

import com.calrefen.cryptolib.CheckCert;
import com.calrefen.cryptolib.ResultCodes;

// Example of use: plays the servlet container's part (java:comp/env from a properties file through
// simple-jndi) and verifies one signature with CheckCert.
// Arguments: [jndi folder or properties file] <source file> <signature file> <certificate file>,
// each file holding one base64 value; without the first, -Dorg.osjava.sj.root gives it.
public class VerifyExample {
    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.out.println("usage: VerifyExample [jndi folder or file] <source> <signature> <certificate>");
            return;
        }
        int n = args.length;
        if (n > 3)
            System.setProperty("org.osjava.sj.root", args[0]);
        System.setProperty("java.naming.factory.initial", "org.osjava.sj.SimpleJndiContextFactory");
        System.setProperty("org.osjava.sj.space", "java:comp/env");
        System.setProperty("org.osjava.sj.delimiter", "/");
        System.setProperty("org.osjava.sj.jndi.shared", "true");
        ResultCodes result = new CheckCert().verifyCert(Files.readString(Path.of(args[n - 3])).trim(),
                Files.readString(Path.of(args[n - 2])).trim(), Files.readString(Path.of(args[n - 1])).trim());
        System.out.println(result.name() + " " + result.GetIntger());
    }
}
