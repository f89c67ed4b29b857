/*
 * MsbServerStub: a stand-in for the app's back-end server, which can't be had here.
 * It listens on 127.0.0.1 only and answers the app's line protocol (one request line, one
 * answer line, "ERROR <text>" on failure) from what it was sent and what it stored:
 *   AccId#<id>#Act#Get#~                       -> <fullId>#name#class#grade#replies#...
 *   eml_pass#<email>|<password>#AccId#~        -> <id>
 *   #create_account#first#last#email#password#range#report#days#name#grade...#END#~ -> <new id>
 *   #create_ac_anon#name#grade...#END#~        -> <new id>
 *   #first_start#<lang>#~                      -> OK (recorded)
 *   AccId#<fullId>#Stud#<idx>#Act#<code>#Lang#<en|ru>#Facts#<n>#~
 *       -> Facts#I#zeroLat#id#idx#m1#m2#op#wnd#...#S#zeroLat#id#idx#str_m1#str_m2#str_subFrom#str_subTo#str_tag#...#~
 *   AccId#<fullId>#Stud#<idx>#Reply#zeroLat#id#idx#m1#m2#op#wnd#str_m1#str_m2#resp#timeMs#~ -> OK (recorded)
 * Facts are drawn at random for the drill letters of the code, encoded as RespondData decodes them.
 * Run alone: java stubs/org/calbevel/stubs/MsbServerStub.java [port]   (default 50103)
 */
package org.calbevel.stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MsbServerStub
{
    static class Pupil { String name, cls; int grade, replies; Pupil(String n, String c, int g) { name = n; cls = c; grade = g; } }
    static class Account { String id, email, password; final List<Pupil> pupils = new ArrayList<>(); }

    private final ServerSocket mServer;
    private final Set<Socket> mClients = ConcurrentHashMap.newKeySet();
    private final Map<String, Account> mAccounts = new LinkedHashMap<>();
    private final List<String> mRequests = Collections.synchronizedList(new ArrayList<>());
    private final List<String> mReplies = Collections.synchronizedList(new ArrayList<>());
    private final List<String> mFirstStarts = Collections.synchronizedList(new ArrayList<>());
    private final Random mRnd = new Random();
    private Thread mAcceptThread;

    private MsbServerStub(int port) throws IOException
    {
        mServer = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        addAccount("HVTSRDPGBOQZHPDE", null, null, "Anna", "Smith family", 2, "Tom", "Smith family", 4, "Kate", "Smith family", 6);
        addAccount("VUMYOIEBBHCDHPDE", null, null, "Adam", "Room 2A", 2, "Eva", "Room 2A", 2, "Moses", "Room 2A", 2,
                "John", "Room 4B", 4, "James", "Room 4B", 4, "Marina", "Room 5C", 5, "Dan", "Room 5C", 5, "Carmen", "Room 6D", 6);
    }

    /** Starts a stub on 127.0.0.1:port (0 = a free port). */
    public static MsbServerStub start(int port) throws IOException
    {
        MsbServerStub stub = new MsbServerStub(port);
        stub.mAcceptThread = new Thread(stub::acceptLoop, "MsbServerStub");
        stub.mAcceptThread.setDaemon(true);
        stub.mAcceptThread.start();
        return stub;
    }

    public int getPort() { return mServer.getLocalPort(); }

    /** Closes the listening socket and every open connection. */
    public void stop()
    {
        try { mServer.close(); } catch (IOException e) {}
        // The port keeps taking connections until accept() has returned, so wait for it.
        try { mAcceptThread.join(); } catch (InterruptedException e) {}
        for (Socket s : mClients)
            try { s.close(); } catch (IOException e) {}
    }

    /** Every request line received, in order. */
    public List<String> getRequests() { synchronized (mRequests) { return new ArrayList<>(mRequests); } }
    public String getLastRequest() { synchronized (mRequests) { return mRequests.isEmpty() ? null : mRequests.get(mRequests.size() - 1); } }
    /** Reply lines (answered facts) received, whole. */
    public List<String> getReplies() { synchronized (mReplies) { return new ArrayList<>(mReplies); } }
    /** First-start notice lines received, whole. */
    public List<String> getFirstStarts() { synchronized (mFirstStarts) { return new ArrayList<>(mFirstStarts); } }

    public static void main(String[] args) throws Exception
    {
        MsbServerStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 50103);
        System.out.println("MsbServerStub listening on 127.0.0.1:" + stub.getPort());
        Thread.currentThread().join();
    }

    //---------------------------------------------------------------------------
    private void acceptLoop()
    {
        while (!mServer.isClosed()) {
            try {
                Socket s = mServer.accept();
                mClients.add(s);
                Thread t = new Thread(() -> serve(s));
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s)
    {
        try (s) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            PrintWriter out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true);
            for (String line; (line = in.readLine()) != null; )
                out.println(answer(line));
        } catch (IOException e) {
        } finally {
            mClients.remove(s);
        }
    }

    private Account addAccount(String id, String email, String password, Object... pupils)
    {
        Account a = new Account();
        a.id = id;
        a.email = email;
        a.password = password;
        for (int i = 0; i + 2 < pupils.length; i += 3)
            a.pupils.add(new Pupil((String) pupils[i], (String) pupils[i + 1], (Integer) pupils[i + 2]));
        mAccounts.put(id, a);
        return a;
    }

    private String newId()
    {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < 16 || mAccounts.containsKey(sb.toString())) {
            if (sb.length() == 16) sb.setLength(0);
            sb.append((char) ('A' + mRnd.nextInt(26)));
        }
        return sb.toString();
    }

    //---------------------------------------------------------------------------
    synchronized String answer(String line)
    {
        mRequests.add(line);
        if (line.startsWith("#first_start#")) {
            mFirstStarts.add(line);
            return "OK";
        }
        if ((line.startsWith("#create_account#") || line.startsWith("#create_ac_anon#")) && line.endsWith("#END#~"))
            return createAccount(line.startsWith("#create_account"), line.substring(16, line.length() - 6).split("#"));
        if (line.startsWith("eml_pass#") && line.endsWith("#AccId#~")) {
            String s = line.substring(9, line.length() - 8);
            int bar = s.indexOf('|');
            for (Account a : mAccounts.values())
                if (bar >= 0 && a.email != null && a.email.equalsIgnoreCase(s.substring(0, bar)) && a.password.equals(s.substring(bar + 1)))
                    return a.id;
            return "ERROR Wrong e-mail or password";
        }
        String[] f = line.split("#", -1);
        if (!f[0].equals("AccId") || f.length < 5)
            return "ERROR Unknown request";
        Account a = mAccounts.get(f[1]);
        boolean ru = f.length > 7 && f[7].equals("ru");
        if (a == null)
            return ru ? "ERROR Неизвестный ID" : "ERROR Unknown account ID";
        if (f[2].equals("Act") && f[3].equals("Get")) {
            StringBuilder sb = new StringBuilder(a.id);
            for (Pupil p : a.pupils)
                sb.append('#').append(p.name).append('#').append(p.cls).append('#').append(p.grade).append('#').append(p.replies);
            return sb.toString();
        }
        int idx = f[2].equals("Stud") ? Integer.parseInt(f[3]) : -1;
        if (idx < 0 || idx >= a.pupils.size())
            return ru ? "ERROR Неизвестный ученик" : "ERROR Unknown student";
        if (f[4].equals("Reply")) {
            mReplies.add(line);
            a.pupils.get(idx).replies++;
            return "OK";
        }
        if (f[4].equals("Act") && f.length > 9 && f[8].equals("Facts")) {
            String code = f[5];
            boolean algebra = code.contains("A");
            List<Character> kinds = new ArrayList<>();
            for (char c : code.toCharArray())
                if ("LpmPMUDsSEliHCcGN3dabtuIYvVO45".indexOf(c) >= 0)
                    kinds.add(c);
            if (kinds.isEmpty() && algebra)
                Collections.addAll(kinds, 'p', 'm');
            if (kinds.isEmpty())
                return ru ? "ERROR Неизвестное упражнение" : "ERROR Unknown activity";
            StringBuilder sb = new StringBuilder("Facts");
            for (int n = Integer.parseInt(f[9]); n > 0; n--)
                sb.append('#').append(fact(kinds.get(mRnd.nextInt(kinds.size())), algebra));
            return sb.append("#~").toString();
        }
        return "ERROR Unknown request";
    }

    private String createAccount(boolean family, String[] f)
    {
        int first = family ? 7 : 0;
        if (f.length < first + 2)
            return "ERROR Please specify your students";
        if (family)
            for (Account a : mAccounts.values())
                if (f[2].equalsIgnoreCase(a.email))
                    return "ERROR This e-mail is already registered";
        Account a = addAccount(newId(), family ? f[2] : null, family ? f[3] : null);
        for (int i = first; i + 1 < f.length; i += 2)
            a.pupils.add(new Pupil(f[i], family ? f[1] : "Class", Integer.parseInt(f[i + 1])));
        return a.id;
    }

    //---------------------------------------------------------------------------
    // Facts
    //---------------------------------------------------------------------------
    private int r(int lo, int hi) { return lo + mRnd.nextInt(hi - lo + 1); }
    private static int gcd(int a, int b) { return b == 0 ? a : gcd(b, a % b); }
    private static String I(int zeroLat, int id, int idx, long m1, long m2, int op, int wnd)
    { return "I#" + zeroLat + "#" + id + "#" + idx + "#" + m1 + "#" + m2 + "#" + op + "#" + wnd; }

    /** A fraction num/den as den*100+num; a random order of the pair when swap. */
    private String cmp(int id, int idx, int n1, int d1, int n2, int d2, boolean swap)
    {
        return swap ? I(3000, id, idx, d2 * 100 + n2, d1 * 100 + n1, 6, 3) : I(3000, id, idx, d1 * 100 + n1, d2 * 100 + n2, 6, 3);
    }

    private String fact(char c, boolean algebra)
    {
        int w = algebra ? r(1, 3) : 3;
        int a, b, d, n, k;
        switch (c) {
            case 'L': return I(3000, 1, 0, r(1, 10), r(1, 10), 3, w);
            case 'P': a = r(1, 99); return I(3000, 8, 0, a, r(1, 100 - a), 1, w);
            case 'M': a = r(2, 100); return I(3000, 16, 0, a, r(1, a - 1), 2, w);
            case 'U': return I(3000, 32, 0, r(2, 12), r(2, 12), 3, w);
            case 'D': b = r(2, 12); return I(3000, 64, 0, b * r(1, 12), b, 4, w);
            case 'p': case 's': {
                // strategy bits above the window bits, read as the explanation reads m1 + m2:
                // count up counts an m2 of 1 to 3 up from m1, make ten splits m1 against an m2 of 8 or 9
                a = r(1, 10); b = r(1, 10);
                int mask = (b <= 3 ? 1 : 0) | (a == b ? 2 : 0) | (Math.abs(a - b) == 1 ? 4 : 0)
                        | (a + b == 10 ? 8 : 0) | (a + b > 10 && (b == 8 || b == 9) ? 16 : 0);
                return c == 's' ? I(7000, 128, 0, a, b, 1, 3 | mask << 2) : I(3000, 2, 0, a, b, 1, w | mask << 2);
            }
            case 'm': case 'S': {
                d = r(1, 10); b = r(1, 10); a = d + b;
                int mask = (b <= 3 ? 32 : 0) | (b == d ? 64 : 0) | (Math.abs(b - d) == 1 ? 128 : 0)
                        | (a == 10 ? 256 : 0) | (a > 10 && b >= 8 ? 512 : 0);
                return c == 'S' ? I(7000, 256, 0, a, b, 2, 3 | mask << 2) : I(3000, 4, 0, a, b, 2, w | mask << 2);
            }
            case 'H': {
                k = r(1, 3);
                if (k == 1) {
                    int sub = r(0, 2);
                    d = r(2, 10);
                    n = sub == 0 ? d : sub == 1 ? r(1, d - 1) : r(d + 1, 2 * d - 1);
                    return cmp(8192, 1 | sub << 4, n, d, 1, 1, mRnd.nextBoolean());
                }
                if (k == 2) { d = 2 * r(2, 6); return cmp(8192, 2, d / 2, d, 1, 2, mRnd.nextBoolean()); }
                do { d = r(3, 10); n = r(1, d - 1); } while (2 * n == d);
                return cmp(8192, 3, n, d, 1, 2, mRnd.nextBoolean());
            }
            case 'C': {
                k = r(1, 6);
                int n1, d1, n2, d2;
                switch (k) {
                    case 1: n1 = n2 = r(1, 8); d1 = r(n1 + 1, 12); do d2 = r(n1 + 1, 12); while (d2 == d1); break;
                    case 2: d1 = d2 = r(3, 12); n1 = r(1, d1 - 1); do n2 = r(1, d1 - 1); while (n2 == n1); break;
                    case 3: d1 = r(2, 10); n1 = r(1, d1 - 1); d2 = r(2, 10); n2 = r(d2 + 1, 2 * d2 - 1); break;
                    case 4: d1 = r(3, 10); n1 = r(1, (d1 - 1) / 2); d2 = r(3, 10); n2 = r(d2 / 2 + 1, d2 - 1); break;
                    case 5: n = r(1, 2); d1 = r(n + 2, 12); do d2 = r(n + 2, 12); while (d2 == d1); n1 = d1 - n; n2 = d2 - n; break;
                    default:
                        do { d1 = r(2, 6); n1 = r(1, d1 - 1); } while (gcd(n1, d1) != 1);
                        a = r(2, 4); n2 = n1 * a; d2 = d1 * a;
                }
                return cmp(16384, k, n1, d1, n2, d2, mRnd.nextBoolean());
            }
            case 'c': {
                int n1, d1, n2, d2;
                k = r(1, 2);
                a = r(2, 4);
                do {
                    if (k == 1) { n1 = r(1, 4); n2 = n1 * a; d1 = r(n1 + 1, 12); d2 = r(n2 + 1, 20); }
                    else { d1 = r(2, 6); d2 = d1 * a; n1 = r(1, d1 - 1); n2 = r(1, d2 - 1); }
                } while (n1 * d2 == n2 * d1);
                return cmp(32768, k, n1, d1, n2, d2, mRnd.nextBoolean());
            }
            case 'E': case 'l': {
                int n1, d1, n2, d2, op = 1, idx = 7;
                do {
                    if (c == 'l') {
                        do { d1 = r(2, 15); d2 = r(2, 15); } while (d1 % d2 == 0 || d2 % d1 == 0);
                        n1 = r(1, d1 - 1); n2 = r(1, d2 - 1);
                        op = r(1, 2);
                    } else {
                        idx = r(1, 5);
                        if (idx == 1) { n1 = d1 = 1; d2 = r(2, 10); n2 = r(1, d2 - 1); op = 2; }
                        else if (idx <= 3) { n1 = 1; d1 = 2; d2 = 2 * r(2, 6); do n2 = r(1, d2 - 1); while (2 * n2 == d2); op = 4 - idx; }
                        else { d1 = r(2, 6); d2 = d1 * r(2, 3); n1 = r(1, d1 - 1); n2 = r(1, d2 - 1); op = idx - 3; }
                        if (idx > 1 && mRnd.nextBoolean()) { k = n1; n1 = n2; n2 = k; k = d1; d1 = d2; d2 = k; }
                    }
                } while (op == 2 && n1 * d2 == n2 * d1);
                if (op == 2 && n1 * d2 < n2 * d1) { k = n1; n1 = n2; n2 = k; k = d1; d1 = d2; d2 = k; }
                return I(3000, c == 'l' ? 131072 : 65536, idx, d1 * 100 + n1, d2 * 100 + n2, op, 3);
            }
            case 'i':
                do { d = r(2, 12); n = r(1, d - 1); } while (gcd(n, d) != 1);
                k = mRnd.nextInt(8) == 0 ? 1 : r(2, 99 / d);
                return I(3000, 262144, 0, d * k * 100 + n * k, d * 100 + n, 7, k << 2);
            case 'G': case 'N': {
                int sn = r(1, 9);
                do { a = r(1, 9); b = r(1, 9); } while (a == b || gcd(a, b) != 1);
                return c == 'G' ? I(3000, 1024, 0, sn, a * 100 + b, 517, sn << 2 | 3) : I(3000, 512, 0, sn, a * 100 + b, 261, sn * a * b << 2 | 3);
            }
            case '3': {
                int sn = r(1, 4), ab, bc, xa, xb, xc;
                do {
                    List<Integer> p = new ArrayList<>(List.of(2, 3, 5, 7));
                    Collections.shuffle(p, mRnd);
                    int[] v = new int[5];
                    for (int i = 0, j = 0; i < 5; i++)
                        v[i] = j < 4 && mRnd.nextBoolean() ? p.get(j++) : 1;
                    ab = v[0]; bc = v[1]; xa = v[2]; xb = v[3]; xc = v[4];
                    a = ab * xa; b = ab * bc * xb; d = bc * xc;
                } while (a == 1 || b == 1 || d == 1 || a == b || b == d || a == d || sn * Math.max(a, Math.max(b, d)) > 99);
                boolean lcm = mRnd.nextBoolean();
                return I(3000, lcm ? 2048 : 4096, 0, sn * 10000 + ab * 100 + bc, a * 10000 + b * 100 + d, lcm ? 261 : 517,
                        (lcm ? sn * ab * bc * xa * xb * xc : sn) << 2 | 3);
            }
            case 'd': {
                int[] dens = {2, 4, 5, 8, 10, 20, 25};
                do { d = dens[mRnd.nextInt(dens.length)]; n = r(1, d - 1); } while (gcd(n, d) != 1);
                return I(3000, 4194304, 0, n, d, r(8, 9), 0);
            }
            case 'a': case 'b': case 't': case 'u': case 'I': case 'Y': case 'v': case 'V': {
                int op = "abtuIYvV".indexOf(c), id = 8388608 << op;
                boolean two = op >= 2 && op != 4 && op != 5;
                op = op < 4 ? 1 + op % 2 : 3 + op % 2;
                long m1, m2;
                while (true) {
                    m1 = dec(two && (op != 3 || mRnd.nextBoolean()));
                    m2 = dec(two && (op == 1 || op == 2 && mRnd.nextBoolean()));
                    if (op == 2 && m1 <= m2) continue;
                    if (op == 3 && m1 * m2 % 10000 != 0) continue;
                    if (op == 4) { long q = m1; m1 = m2 * q / 10000; if (m2 * q % 10000 != 0 || m1 < 1 || digits(m1) % digits(m2) != 0) continue; }
                    break;
                }
                if (op == 3 && mRnd.nextBoolean()) { long t = m1; m1 = m2; m2 = t; }
                return I(3000, id, 0, m1, m2, op, 0);
            }
            default: return scopes(c == 'O' ? 3 : c == '4' ? 4 : 5, c);
        }
    }

    /** The significant digits of a decimal as a whole number: 0.06 and 600 give 6, as the ÷ explanation divides them. */
    private static long digits(long v) { while (v % 10 == 0) v /= 10; return v; }

    /** A decimal times 10000: one significant digit, or two when two. */
    private long dec(boolean two)
    {
        long v = two ? r(11, 99) : r(1, 9);
        if (two && v % 10 == 0) v++;
        for (int e = r(1, two ? 4 : 5); e > 0; e--) v *= 10;
        return v;
    }

    /** "(terms) op X" with letters letters A.., answered by the distributed form. */
    private String scopes(int letters, char tag)
    {
        int id = letters == 3 ? 524288 : letters == 4 ? 1048576 : 2097152;
        String op = mRnd.nextBoolean() ? "x" : "\u00f7";
        char last = (char) ('A' + letters - 1);
        List<String> terms = new ArrayList<>();
        char next = 'A';
        for (int left = letters - 1; left > 0; ) {
            boolean pair = left >= 2 && (left > 2 || !terms.isEmpty()) && mRnd.nextBoolean();
            terms.add(pair ? "" + next + (mRnd.nextBoolean() ? "x" : "\u00f7") + (char) (next + 1) : "" + next);
            next += pair ? 2 : 1;
            left -= pair ? 2 : 1;
        }
        StringBuilder task = new StringBuilder("("), ans = new StringBuilder();
        for (int i = 0; i < terms.size(); i++) {
            String sign = i == 0 ? "" : mRnd.nextBoolean() ? "+" : "-";
            task.append(sign).append(terms.get(i));
            ans.append(sign).append(terms.get(i)).append(op).append(last);
        }
        task.append(')').append(op).append(last);
        return "S#3000#" + id + "#0#" + task + "#" + ans + "###" + tag;
    }
}
