package jalrinex;

import java.util.Date;

/**
 * Poll loop with two states: 0 waits for a device and opens it, 1 reads from and writes to it.
 */
final class UsbPollTask implements Runnable{
    //Zustandsautomat: Idle sucht ein Device, Active liest und schreibt
  public final void run() {
    // Variablen für Statusbestimmung
    int state=0; // Idle
    Date last_write = new Date();
    // Never returns; main runs it on a thread of its own for the life of the program.
    for (;;){
        switch (state) {
            case 0:{ //Idle
                System.out.println("State Idle");
                // Waits 300 ms per Idle pass so that device counting does not spin the processor.
                try{java.lang.Thread.currentThread().sleep(300);}catch(InterruptedException e){}
                // Tätigkeit Idle: Prüfen ob irgendein USB-Device
                int dev_anz = UsbNative.SI_GetNumDevices();
                System.out.println("Anz Devices:"+dev_anz);
                // Moves to state 1 even if SetTimeouts, Open or SetBaudRate return false; their
                // results are only printed.
                if (dev_anz>0){
                    // Anz. Device >0, dann Device öffnen
                    state = 1;
                    // am besten Timeouts setzen.
                    boolean brc;
                    // Passed as 100 for reads and 1000 for writes; a Read in state 1 therefore
                    // blocks for a bounded time.
                    brc = UsbNative.SI_SetTimeouts(100,1000) ;
                    System.out.println("Set Timout="+brc);
                    // Dann das erste Device öffnen
                    brc = UsbNative.SI_Open(0) ;
                    System.out.println("Open="+brc);
                    //die Baudrate setzen
                    brc = UsbNative.SI_SetBaudRate(0,9600);
                    System.out.println("Set Baudrate="+brc);
                }
                break;
            }
            case 1:{ // Active
                //Tätigkeit Aktive: Lesen und Schreiben
                //Lesepuffer anlegen
                byte[] rea = new byte[256];
                // Reads at most 256 bytes; only the first "lesen" bytes are printed, in the
                // platform charset.
                int lesen = UsbNative.SI_Read(0,rea,256);
                //Wenn gelesen, auf der Konsole ausgeben
                if (lesen >0) {
                    //nur bis zur Lesemenge ausgeben
                    System.out.print(new String(rea,0,lesen));
                }
                // 1 Sec. nach letztem Schreiben wieder eine "C" schreiben
                Date jetzt = new Date();
                // Writes only when more than 1000 ms have passed since the last write, so one
                // command is sent about once a second.
                if (jetzt.getTime()>last_write.getTime()+1000){
                    // Three bytes: 'C', newline, carriage return; buflen must match the array
                    // length.
                    int sr=UsbNative.SI_Write(0,new String("C\n\r").getBytes(),3);
                    System.out.println("Write: erg="+sr);
                    System.out.println("Write Err="+UsbNative.SI_GetError());
                    // Any nonzero error code drops back to Idle, and the device is searched for
                    // and opened again.
                    if (0!=UsbNative.SI_GetError()) {state=0; //Fehler, Verbindung neu
                    }
                    // Set even after a failed write, so the next attempt again waits a second.
                    last_write = new Date(); // Zeit des letzten Schreibens speichern
                }
            }
        }
    }
  }
}
