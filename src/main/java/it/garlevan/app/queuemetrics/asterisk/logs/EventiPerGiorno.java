/*
 * Counts events of four kinds in separate int counters that start at zero and only grow: increment
 * picks the counter from a kind code, and each getter reads one counter back.
 */
package it.garlevan.app.queuemetrics.asterisk.logs;

/**
 * Contatore eventi per giorno
 */
public class EventiPerGiorno {

    int inCallOK = 0;
    int inCallKO = 0;
    int inLogOn = 0;
    int inLogOff = 0;

    // kind: 0 = chiamata ok, 1 = chiamata ko, 2 = logon, 3 = logoff
    public void increment(int kind) {
        // A kind outside 0 to 3 matches no case, so the call changes nothing.
        switch (kind) {
            case 0:
                inCallOK++;
                break;
            case 1:
                inCallKO++;
                break;
            case 2:
                inLogOn++;
                break;
            case 3:
                inLogOff++;
                break;
        }
    }

    public int getCallOk() {
        return inCallOK;
    }

    public int getCallKo() {
        return inCallKO;
    }

    public int getLogOn() {
        return inLogOn;
    }

    public int getLogOff() {
        return inLogOff;
    }
}
