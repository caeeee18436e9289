// Stand-in for the remote BPM engine: draws the figure track of an instance (its definition's diagram as a PNG, visited and current nodes marked).
package ixrano.platform6.stubs.bpmengine.display;

import ixrano.platform6.stubs.bpmengine.model.Node;
import ixrano.platform6.stubs.bpmengine.model.ProcessDef;
import ixrano.platform6.stubs.bpmengine.model.Transition;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

public final class FigureTrack {

    private static final Color CURRENT = new Color(220, 30, 30);
    private static final Color VISITED = new Color(30, 150, 60);
    private static final Color PLAIN = new Color(90, 90, 90);

    private FigureTrack() {
    }

    /** The bend points of a transition: its g="x,y;x,y" (the label offset after ':' is ignored). */
    public static List<int[]> bends(Transition t) {
        List<int[]> l = new ArrayList<int[]>();
        String g = t.g == null ? "" : t.g.split(":")[0];
        for (String p : g.split(";")) {
            String[] xy = p.split(",");
            if (xy.length == 2) {
                try {
                    l.add(new int[] {Integer.parseInt(xy[0].trim()), Integer.parseInt(xy[1].trim())});
                } catch (NumberFormatException e) {
                    // not a point
                }
            }
        }
        return l;
    }

    /** The points of the line of a transition: source centre, bends, target centre. */
    public static List<int[]> line(Node from, Node to, Transition t) {
        List<int[]> l = new ArrayList<int[]>();
        l.add(new int[] {from.x + from.w / 2, from.y + from.h / 2});
        l.addAll(bends(t));
        l.add(new int[] {to.x + to.w / 2, to.y + to.h / 2});
        return l;
    }

    /**
     * The diagram: nodes by their g box (task = rounded box, decision = diamond, fork/join = bar,
     * start/end = circle), transitions as arrows; current nodes red, visited ones and the
     * transitions taken green.
     */
    public static byte[] png(ProcessDef def, Set<String> current, Set<String> visited, Set<String> taken) throws IOException {
        int width = 100;
        int height = 100;
        for (Node n : def.nodes.values()) {
            width = Math.max(width, n.x + n.w + 40);
            height = Math.max(height, n.y + n.h + 40);
            for (Transition t : n.transitions) {
                for (int[] p : bends(t)) {
                    width = Math.max(width, p[0] + 40);
                    height = Math.max(height, p[1] + 40);
                }
            }
        }
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 12));
        for (Node n : def.nodes.values()) {
            for (Transition t : n.transitions) {
                Node to = def.node(t.to);
                if (to != null) {
                    boolean done = taken.contains(n.name + "->" + t.to);
                    g.setColor(done ? VISITED : PLAIN);
                    g.setStroke(new BasicStroke(done ? 2.5f : 1.2f));
                    arrow(g, line(n, to, t), to);
                }
            }
        }
        for (Node n : def.nodes.values()) {
            Color c = current.contains(n.name) ? CURRENT : visited.contains(n.name) ? VISITED : PLAIN;
            g.setStroke(new BasicStroke(current.contains(n.name) ? 3f : 1.5f));
            shape(g, n, c);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static void shape(Graphics2D g, Node n, Color c) {
        g.setColor(Color.WHITE);
        if ("decision".equals(n.type)) {
            int[] xs = {n.x + n.w / 2, n.x + n.w, n.x + n.w / 2, n.x};
            int[] ys = {n.y, n.y + n.h / 2, n.y + n.h, n.y + n.h / 2};
            g.fillPolygon(xs, ys, 4);
            g.setColor(c);
            g.drawPolygon(xs, ys, 4);
        } else if ("fork".equals(n.type) || "join".equals(n.type)) {
            g.setColor(c);
            g.fillRect(n.x + n.w / 2 - 4, n.y, 8, n.h);
        } else if ("start".equals(n.type) || "end".equals(n.type)) {
            g.fillOval(n.x, n.y, n.w, n.h);
            g.setColor(c);
            g.drawOval(n.x, n.y, n.w, n.h);
        } else {
            g.fillRoundRect(n.x, n.y, n.w, n.h, 12, 12);
            g.setColor(c);
            g.drawRoundRect(n.x, n.y, n.w, n.h, 12, 12);
        }
        String label = n.alias == null ? n.name : n.alias;
        boolean inside = n.isTask();
        Font font = g.getFont();
        if (inside && g.getFontMetrics().stringWidth(label) > n.w - 6) {
            g.setFont(font.deriveFont(font.getSize2D() * (n.w - 6) / g.getFontMetrics().stringWidth(label)));
        }
        FontMetrics fm = g.getFontMetrics();
        int tx = n.x + (n.w - fm.stringWidth(label)) / 2;
        int ty = inside ? n.y + (n.h + fm.getAscent()) / 2 - 2 : n.y + n.h + fm.getAscent() + 2;
        g.drawString(label, tx, ty);
        g.setFont(font);
    }

    private static void arrow(Graphics2D g, List<int[]> pts, Node to) {
        int[] last = pts.get(pts.size() - 1);
        int[] prev = pts.get(pts.size() - 2);
        // stop the line at the target box's border
        double dx = last[0] - prev[0];
        double dy = last[1] - prev[1];
        double len = Math.max(1, Math.hypot(dx, dy));
        double halfW = "fork".equals(to.type) || "join".equals(to.type) ? 4 : to.w / 2.0;
        double k = Math.min(Math.abs(dx) < 1 ? Double.MAX_VALUE : halfW / Math.abs(dx),
                Math.abs(dy) < 1 ? Double.MAX_VALUE : (to.h / 2.0) / Math.abs(dy));
        int ex = (int) Math.round(last[0] - dx * Math.min(k, 1));
        int ey = (int) Math.round(last[1] - dy * Math.min(k, 1));
        for (int i = 0; i < pts.size() - 2; i++) {
            g.drawLine(pts.get(i)[0], pts.get(i)[1], pts.get(i + 1)[0], pts.get(i + 1)[1]);
        }
        g.drawLine(prev[0], prev[1], ex, ey);
        double ux = dx / len;
        double uy = dy / len;
        int[] xs = {ex, (int) Math.round(ex - 9 * ux + 4 * uy), (int) Math.round(ex - 9 * ux - 4 * uy)};
        int[] ys = {ey, (int) Math.round(ey - 9 * uy - 4 * ux), (int) Math.round(ey - 9 * uy + 4 * ux)};
        g.fillPolygon(xs, ys, 3);
    }
}
