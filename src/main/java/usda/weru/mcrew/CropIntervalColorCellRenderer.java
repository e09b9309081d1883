/*
 * Draws, in a table cell, a vertical colored bar showing which crop interval each row belongs to.
 * For every row except the last whose row label is a ManageData.CropIntervalInfo, draw widens the
 * clip into the cell borders so the bars join across rows. It then fills the bar in the interval's
 * palette color and puts dotted ends on the first and second-to-last rows. At an interval's start
 * row it paints the top half in the previous interval's color and adds a circle. On ManageData's
 * pivot row an arrow is added unless intView() is true.
 */
package usda.weru.mcrew;

import com.klg.jclass.cell.JCCellInfo;
import com.klg.jclass.cell.JCLightCellRenderer;
import com.klg.jclass.table.JCTableCellInfo;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Stroke;

public class CropIntervalColorCellRenderer implements JCLightCellRenderer {

    private static final long serialVersionUID = 1L;

    public CropIntervalColorCellRenderer() {
        pallete = createPallete(
                "#fce94f",
                "#fcaf3e",
                "#8ae234",
                "#e0b96e",
                "#729fcf",
                "#ad7fab",
                "#ef2929",
                "#888a85");
    }

    /**
     * Eight colors; intervals pick one by series number modulo the length, so series 8 reuses the
     * first color.
     */
    Color[] pallete;

    private static Color[] createPallete(String... colors) {
        Color[] pallete = new Color[colors.length];
        for (int i = 0; i < colors.length; i++) {
            pallete[i] = Color.decode(colors[i]);
        }
        return pallete;
    }

    /**
     * The dash pattern {1} gives alternating one-pixel dashes and gaps for the end markers.
     */
    private final Stroke dotted = new BasicStroke(1.0f,
            BasicStroke.CAP_BUTT,
            BasicStroke.JOIN_MITER,
            10.0f, new float[]{1.0f}, 0.0f);

    @Override
    public void draw(final Graphics g, final JCCellInfo cellInfo, final Object value,
            final boolean selected) {
        if (cellInfo instanceof JCTableCellInfo) {
            final JCTableCellInfo tableCellInfo = (JCTableCellInfo) cellInfo;
            final int count = tableCellInfo.getTable().getDataSource().getNumRows();
            final int row = tableCellInfo.getRow();
            // The last row is skipped, so the bar ends at row count - 2, where the dotted bottom
            // is drawn.
            if (row < count - 1) {
                final Object cropIntervalObject = tableCellInfo.getTable().getDataSource().getTableRowLabel(row);
                if (cropIntervalObject instanceof ManageData.CropIntervalInfo) {
                    final ManageData.CropIntervalInfo intervalInfo = (ManageData.CropIntervalInfo) cropIntervalObject;
                    final Rectangle clip = g.getClipBounds();
                    final Insets border = tableCellInfo.getBorderInsets();
                    int y = clip.y;
                    int height = clip.height;
                    // The clip is grown into the borders so the bars of neighbouring rows meet.
                    // For a whole cell with top and bottom borders of 1 and drawing height 20, y
                    // becomes -2 and height 24. A clip starting below the top grows only downward,
                    // and a partial clip at the top grows only upward.
                    if (y == 0 && height == tableCellInfo.getDrawingArea().height) {
                        y = y - border.top - 1;
                        height = height + border.top + border.bottom + 2;
                    } else if (y > 0) {
                        height = height + border.bottom + 1;
                    } else if (height < tableCellInfo.getDrawingArea().height) {
                        y = y - border.top - 1;
                        height = height + border.top + 1;
                    }
                    g.setClip(clip.x, y, clip.width, height);
                    Color color = pallete[intervalInfo.getSeriesNumb() % pallete.length];
                    // Three pixels beyond the drawing area plus both borders, with drawing
                    // starting at y = -2, so the bar covers the borders above and below the cell.
                    int barHeight = tableCellInfo.getDrawingArea().height + border.bottom + border.top + 3;
                    g.setColor(color);
                    g.fillRect(5, -2, 10, barHeight);
                    g.setColor(Color.DARK_GRAY);
                    g.drawLine(5, -2, 5, barHeight);
                    g.drawLine(15, -2, 15, barHeight);
                    if (row == 0) {

                        if (g instanceof Graphics2D) {
                            final Graphics2D g2d = (Graphics2D) g.create();
                            g2d.setStroke(dotted);
                            g2d.drawLine(5, -2, 15, -2);
                            g2d.dispose();
                        }
                    } else if (row == count - 2) {
                        if (g instanceof Graphics2D) {
                            final Graphics2D g2d = (Graphics2D) g.create();
                            g2d.setStroke(dotted);
                            g2d.drawLine(5, barHeight - 4, 15, barHeight - 4);
                            g2d.dispose();
                        }
                    }

                    // On an interval's start row the upper half shows the previous interval's
                    // color. For series 0 the previous interval wraps to the last one,
                    // intervalNumber() - 1: with 3 intervals that is palette index 2. The circle
                    // then marks the boundary.
                    if (intervalInfo.getStart() == row) {
                        int pastNumber = intervalInfo.getSeriesNumb() - 1;
                        if (pastNumber == -1) {
                            pastNumber = ((ManageData) tableCellInfo.getTable().getDataSource()).intervalNumber() - 1;
                            pastNumber = pastNumber % pallete.length;
                        } else {
                            pastNumber = pastNumber % pallete.length;
                        }
                        color = pallete[pastNumber];
                        g.setColor(color);
                        g.fillRect(5, -2, 10, barHeight / 2);
                        g.setColor(Color.DARK_GRAY);
                        g.drawLine(5, -2, 5, barHeight);
                        g.setColor(Color.WHITE);
                        g.fillOval(4, barHeight / 2 - 9, 12, 12);
                        g.setColor(Color.BLACK);
                        g.drawOval(4, barHeight / 2 - 9, 12, 12);
                    }
                    // The pivot arrow, a triangle with a three-line shaft spanning x 4 to 16, is
                    // drawn only when intView() is false.
                    if (tableCellInfo.getTable().getDataSource() instanceof ManageData) {
                        final int pivot = ((ManageData) tableCellInfo.getTable().getDataSource()).getPivot();
                        if (row == pivot) {
                            if (!((ManageData) tableCellInfo.getTable().getDataSource()).intView()) {
                                g.setColor(Color.BLACK);
                                final int[] xs = {10, 10, 16};
                                final int[] ys = {5, 15, 10};
                                g.fillPolygon(xs, ys, 3);
                                g.drawLine(4, 10, 10, 10);
                                g.drawLine(4, 9, 10, 9);
                                g.drawLine(4, 11, 10, 11);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A fixed 25 by 25 size, which leaves room for the bar drawn between x 5 and 15.
     */
    @Override
    public Dimension getPreferredSize(final Graphics graphics, final JCCellInfo cellInfo, final Object value) {
        return new Dimension(25, 25);
    }
}
