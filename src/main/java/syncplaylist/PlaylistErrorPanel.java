/*
 * Lays out a two-column table of playlist files and their read errors for use inside a warning
 * dialog. A heading line and two underlined column titles sit above a scroll pane. Each
 * PlaylistErrorSet becomes one row in the inner panel, with the absolute path on the left and the
 * message on the right. The weights split extra width evenly between the title columns and give
 * all extra height to the scroll area.
 */
package syncplaylist;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.font.TextAttribute;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class PlaylistErrorPanel extends JPanel
	{	public PlaylistErrorPanel(ArrayList<PlaylistErrorSet> errorList)
			{	JPanel errors = new JPanel();
				JScrollPane errorScroll = new JScrollPane(errors);
				JLabel eFileLabel;
				JLabel eMessageLabel;
				
				JLabel columnOneLabel = new JLabel("Playlist File");
				Font columnOneFont = columnOneLabel.getFont();
				// Copies the label font's attributes into a mutable map and adds underlining;
				// deriveFont returns a new font, leaving the original unchanged.
				Map<TextAttribute, Object> columnOneAttributes = new HashMap<>(columnOneFont.getAttributes());
				columnOneAttributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
				columnOneLabel.setFont(columnOneFont.deriveFont(columnOneAttributes));
				
				JPanel columnOnePanel = new JPanel();
				columnOnePanel.add(columnOneLabel);
				
				JLabel columnTwoLabel = new JLabel("Error Details");
				Font columnTwoFont = columnTwoLabel.getFont();
				Map<TextAttribute, Object> columnTwoAttributes = new HashMap<>(columnTwoFont.getAttributes());
				columnTwoAttributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
				columnTwoLabel.setFont(columnTwoFont.deriveFont(columnTwoAttributes));
				
				JPanel columnTwoPanel = new JPanel();
				columnTwoPanel.add(columnTwoLabel);
				
				setPreferredSize(new Dimension(500, 200));
				setLayout(new GridBagLayout());
				add(new JLabel("Some Playlists could not be read."), new GBC(0, 0, 2, 1).setInsets(2));
				add(columnOnePanel, new GBC(0, 1).setInsets(2).setWeight(50, 0).setFill(GridBagConstraints.HORIZONTAL));
				add(columnTwoPanel, new GBC(1, 1).setInsets(2).setWeight(50, 0).setFill(GridBagConstraints.HORIZONTAL));
				// The scroll area spans both columns in row 2, with small insets except at the
				// top.
				add(errorScroll, new GBC(0, 2, 2, 1).setInsets(0, 2, 2, 2).setWeight(100, 100).setFill(GridBagConstraints.BOTH));
				
				errors.setLayout(new GridBagLayout());
				// Row i holds error i; an empty list leaves the headings over an empty scroll
				// area.
				for(int i = 0; i < errorList.size(); i++)
					{	PlaylistErrorSet error = errorList.get(i);
						eFileLabel = new JLabel(error.file.getAbsolutePath());
						// A null message, as from an exception created without one, leaves this
						// label blank.
						eMessageLabel = new JLabel(error.error);
						errors.add(eFileLabel, new GBC(0, i).setInsets(2, 2, 2, 10));
						errors.add(eMessageLabel, new GBC(1, i).setInsets(2, 10, 2, 2));
					}
			}
	}
