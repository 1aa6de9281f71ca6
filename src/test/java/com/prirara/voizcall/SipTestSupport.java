package com.prirara.voizcall;

import com.prirara.voizcall.app.MyCall;
import com.prirara.voizcall.app.java.utility.backgroundservice.VoizCallDialerService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Starts the stubs/sip scenarios on loopback and tears the app's SIP stack down between tests. */
final class SipTestSupport {
    private static final List<Process> running = new ArrayList<>();

    private SipTestSupport() {
    }

    /** The server scenario for one account, ending after the given number of dialogs. */
    static Process startServer(String user, String password, int dialogs) throws Exception {
        return start("server.xml", "-p", "5060", "-key", "user", user, "-key", "pass", password, "-m", String.valueOf(dialogs));
    }

    /** The caller scenario, calling user at the app's SIP port. */
    static Process startCaller(String user) throws Exception {
        return start("caller.xml", "-p", "5070", "-s", user, "-m", "1", "127.0.0.1:5080");
    }

    private static Process start(String scenario, String... args) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList("sipp", "-sf", new File("stubs/sip/" + scenario).getAbsolutePath(),
                "-i", "127.0.0.1", "-deadcall_wait", "0", "-timeout", "30s", "-nostdin"));
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(new File("target/sipp-" + scenario + ".log")).start();
        running.add(process);
        Thread.sleep(300);
        return process;
    }

    static void stopStack() {
        for (Process process : running) {
            process.destroy();
        }
        running.clear();
        if (VoizCallDialerService.account != null) {
            VoizCallDialerService.account.shutdown();
            VoizCallDialerService.account = null;
        }
        VoizCallDialerService.app.deinit();
        for (int i = 0; i < VoizCallDialerService.listOfCalls.size(); i++) {
            VoizCallDialerService.listOfCalls.set(i, (MyCall) null);
        }
    }
}
