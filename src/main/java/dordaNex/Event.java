package dordaNex;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.nio.file.Paths;
import java.util.List;

import javax.swing.ImageIcon;

import org.json.JSONWriter;

/**
 * Represents a single event in Cultural Dynamics.
 * This class forms the primary "object" of Cultural Dynamics, the base "thing" that has a presence in the timeline.
 * <p>
 * The class is dynamic in nature and can represent a TIMELINE if needed, which can then have Segments and other
 * Timeline Events connected to it.
 * <p>
 * The event can also represent a Timeline Event (that occurs on a timeline) or a General Event (occurs outside a
 * timeline but still is dated and in a row).
 * <p>
 * Finally, it can represent an Untimeline Event that happens outside the time line and is essentially unsorted and
 * unassociated with a particular date. This is called Untimed.
 */
class Event extends CommonData
{
    // Various private fields.

    // Default initial width and height of a new event's popup.
    private static final String INITIAL_POPUP_WIDTH = "750";
    /**
     * Kept as strings because they are spliced straight into the quoted arguments of the
     * myPopup(...) call built in getEventHTMLSummary.
     */
    private static final String INITIAL_POPUP_HEIGHT = "450";

    // See CommonData for definitions of the following types
    private EventType eType;

    // Flag to determine whether to use the event's name as part of its representation, or draw an icon that represents
    // the
    // event.
    private boolean asTitle;

    // Flag indicating whethet the event is to be placed in the row using a simple "first fit" algorithm, or given an
    // exclusive row.
    // Ignored for Untimed and Timelines (naturally first fit for those) and Timeline events (which follow their
    // containing
    // Timeline).
    private boolean firstFit;

    // IF the event is Untimed, then this number controls its order. NOT used for any other event types.
    private int sequenceNo;

    // Class containing the dates of this event. Untimed events can't have dates and this will be null for them.
    // For Timeline Events and General Events, the class is there but each date is actually a zero length Period, such
    // that start
    // and end dates match. Segments and Events of Type TIMELINE have the more usual differences between start and end
    // dates.
    private Dates dates;

    // Icons (if any) that represent the event.
    // For Timelines (and General Events) the first one is the icon at the start point;
    // the end icon is only used for Timelines.
    private ImageIcon icon;
    private ImageIcon endIcon;

    // The timeline that this event belongs to, if any.
    private Event timeline;

    // List of segments used to display the segments once the data has been read in.
    // This could be anything from an empty list if no segments are attached to create one big segment to mimic
    // segment without one.
    // Only applicable for a Timeline.
    private SegmentList segmentList;

    // List (or at least part of it) of events that are on this timeline, if any.
    // Directly this event's member, not events on segments of Timeline.
    // Only applicable for Timelines.
    private EventData eventList;

    // top left position of visible button for event (i.e. its icon?). Probably not including the name if present and
    // set.
    // Optional name bounds. Note: refers to the event WITHOUT icon for these cases.
    private Point2D.Double position = new Point2D.Double();
    private Rectangle2D nameBounds;

    /**
     * Creates an event with the given type, name, colour, sequence number, dates, icons and timeline.
     *
     * @param eType    Event Type (generic, timeline, general event, untimed)
     * @param name     Name of event.
     * @param color    Colour of the event.
     * @param seq      Sequence number of event IF untimed (that is not null).
     * @param datesIn  The dates of the new event.
     * @param sIcon    The start icon if any.
     * @param eIcon    The end icon if any.
     * @param timeline The parent timeline, if any (could be null).
     */
    Event(EventType eType, String name, String color, int seq, Dates datesIn, ImageIcon sIcon, ImageIcon eIcon,
          Event timeline)
    {
        // Nothing here checks that the arguments match the type: dates may be null for Untimed
        // events, and timeline is only meaningful for Timeline Events.
        super(name, color);
        this.eType = eType;
        sequenceNo = seq;
        dates = datesIn;
        icon = sIcon;
        endIcon = eIcon;
        this.timeline = timeline;

        // set bounds as a dummy to be overridden later. Notice that in this case the name becomes the text to display
        // rather than in parentheses to the right of an icon
        nameBounds = new Rectangle2D.Double(0.0, 0.0, 20.0, 20.0);
    }


    // Return the ID of the event. The internal name is the desired ID.
    public String getID()
    {
        // The ID and the display name are the same string, so renaming an event also changes its
        // ID.
        return super.getName();
    }


    // Return event type.
    public EventType getEventType()
    {
        return eType;
    }

    // Return type instead as a String
    public String getEventTypeAsName()
    {
        return eType.name();
    }

    /**
     * Sets the type of the event.
     *
     * @param t Type to set for the event.
     */
    public void setEventType(EventType t)
    {
        eType = t;
    }


    // Returns sequence number or sets if applicable
    public int getSequenceNo()
    {
        // The guard leaves the stored value untouched and only reports 0, so switching the type
        // back to UNTIMED exposes the old number again.
        if (eType != EventType.UNTIMED)
        {
            System.out.println("Can't get sequence number for non-Untimed event!");
            return 0;
        }
        return sequenceNo;
    }

    public void setSequenceNo(int seq)
    {
        int newSeq = seq;
        // Unlike the getter, this overwrites the stored value with 0 for other types. Set the type
        // to UNTIMED before setting the number, or the number is lost.
        if (eType != EventType.UNTIMED)
        {
            System.out.println("Can't set sequence number for non-Untimed event!");
            newSeq = 0;
        }
        sequenceNo = newSeq;
    }


    // Returns the "first fit" status (or set).
    // ("force own Row" is just the opposite but take care as going either way may affect paintings etc.)
    //
    public boolean getFirstFit()
    {
        return firstFit;
    }

    // Sets the first fit status for the event.
    public void setFirstFit(boolean firstFit)
    {
        this.firstFit = firstFit;
    }


    // Returns "as Title" setting (using name).
    public boolean getAsTitle()
    {
        return asTitle;
    }

    /**
     * Sets the "as Title" setting to the given value.
     *
     * @param t Value to set as title setting.
     */
    public void setAsTitle(boolean t)
    {
        asTitle = t;
    }


    // Sets the dates of the event.
    public void setDates(Dates newDates)
    {
        dates = newDates;
    }

    // Returns the whole date set for the event.
    public Dates getDates()
    {
        return dates;
    }


    // Returns the start icon.
    public ImageIcon getIcon()
    {
        return icon;
    }

    // Sets the start icon.
    public void setIcon(ImageIcon icon)
    {
        this.icon = icon;
    }


    // Returns the end icon. Only applicable for Timelines.
    public ImageIcon getEndIcon()
    {
        return endIcon;
    }

    // Sets the end icon.
    public void setEndIcon(ImageIcon e)
    {
        endIcon = e;
    }


    // Returns the Timeline that this event is on.
    public Event getEventTimeline()
    {
        return timeline;
    }

    // Sets the Timeline that this event is on.
    public void setEventTimeline(Event tl)
    {
        timeline = tl;
    }


    // Returns the Segment List containing the segments that are applied to this timeline. This could be no "actual"
    // segmentss
    // or something to replicate a single segment. In either case applies to a timeline only.
    public SegmentList getTlSegmentList()
    {
        return segmentList;
    }

    // Sets the segment list
    public void setTlSegmentList(SegmentList segments)
    {
        segmentList = segments;
    }


    // Returns the Event List used by this Timeline Event that happen "on" this Timeline, that is, directly attached
    // and occur
    // at its duration overall BUT NOT its Segments. The ones on segments are retrieved from each segment and may have
    // events.
    public EventData getTlEventList()
    {
        return eventList;
    }

    // Sets the Event List for this Timeline Event.
    public void setTlEventList(EventData eList)
    {
        eventList = eList;
    }

    // Returns an array List of the events from the event list that fit the Timeline or null if none.
    public List<Event> getListOfTlEvents(boolean sort)
    {
        // Returns null rather than an empty list when there is no list or it holds no events, so
        // callers must check for null.
        List<Event> result = null;

        // The number of events on the timeline is tracked via the Event List
        if ((eventList != null) && (eventList.getTotalNumberOfEvents() > 0))
        {
            result = eventList.getListOfAllEvents(sort);
        }

        return result;
    }


    //
    // Methods to handle saved positions (e.g. to see if you have hit a clickable event or not).
    //

    /**
     * Get the point on-screen representing the top left of the visible drawing for an event.
     *
     * @return Position of the top left of the visible drawing for the event.
     */
    public Point2D.Double getPosition()
    {
        // This is the live field, not a copy, so a caller that changes the returned point moves
        // the event.
        return position;
    }

    // Return X component of position
    public double getPositionX()
    {
        return position.getX();
    }

    // Return Y component of position
    public double getPositionY()
    {
        return position.getY();
    }

    // Sets position from supplied (x, y) pair.
    public void setPosition(double x, double y)
    {
        // Updates the existing point in place, so references already obtained from getPosition see
        // the new location.
        position.setLocation(x, y);
    }


    // Get the saved bounds for the event's name (if any)
    public Rectangle2D getNameBounds()
    {
        return nameBounds;
    }

    // Set the bounds to a rectangle
    public void setNameBounds(Rectangle2D nameBounds)
    {
        // A null rectangle is accepted. isClicked then treats every click as a miss.
        this.nameBounds = nameBounds;
    }


    /**
     * Query over many cases as to whether the click at mouse X, mouse Y is a hit or miss on us.
     *
     * @param mouseX X co-ordinate of location clicked on the panel.
     * @param mouseY Y co-ordinate of location clicked on the panel.
     * @return (Boolean)true in the case where the mouse click hit this event and false if it did not.
     */
    public boolean isClicked(double mouseX, double mouseY)
    {

        // For now only deal with the bounds for the event name.
        if ((nameBounds != null) && nameBounds.contains(mouseX, mouseY))
        {
            return true;
        }

        // Only the name bounds are tested; the icon and position are not. Until layout replaces
        // the constructor's 20x20 placeholder at the origin, a click at (10, 10) hits every event
        // not yet laid out.
        return false;
    }


    // Writes this event and its details as a JSON object.
    //
    // In particular, first the type and name, followed by the dates and icons,
    // followed by the metadata, followed by the segment array.

    public void toJSON(JSONWriter writer, CDgui mainGUI)
    {
        // Every object() must be closed by the endObject() at the end. Keys are written in a fixed
        // order, and each may appear only once in the object.
        writer.object(); // start of object

        writer.key("type").value(this.getEventType().toString());
        writer.key("name").value(this.getName());
        writer.key("asTitle").value(this.getAsTitle());
        writer.key("colour").value(this.getColor());

        // Dates in Timelines, Timeline Events and General Events
        if (this.getEventType().equals(EventType.TIMELINE)
                || this.getEventType().equals(EventType.TIMELINE_EVENT)
                || this.getEventType().equals(EventType.GENERAL_EVENT))
        {
            // For these three types the dates and the earliest start date must be non-null. The
            // other three dates are optional and their keys are simply omitted when null.
            writer.key("earliestStartDate").value(Utils.dayFormatterOut.format(this.getDates().getEarlyStartDate()));

            if (this.getDates().getLateStartDate() != null)
            {
                writer.key("latestStartDate").value(Utils.dayFormatterOut.format(this.getDates().getLateStartDate()));
            }
            if (this.getDates().getEarlyEndDate() != null)
            {
                writer.key("earliestEndDate").value(Utils.dayFormatterOut.format(this.getDates().getEarlyEndDate()));
            }
            if (this.getDates().getLateEndDate() != null)
            {
                writer.key("latestEndDate").value(Utils.dayFormatterOut.format(this.getDates().getLateEndDate()));
            }
            if (this.getIcon() != null) // if has icon, show that too
            {
                // Only the file name of the icon's description is stored, not its folder; for
                // example "/data/icons/ship.png" is saved as "ship.png".
                writer.key("startIcon").value(Paths.get(this.getIcon().toString()).getFileName()
                        .toString());
            }
        }

        // Timeline (end) icon
        if (this.getEventType().equals(EventType.TIMELINE) && this.getEndIcon() != null)
        {
            writer.key("endIcon").value(Paths.get(this.getEndIcon().toString()).getFileName().toString());
        }

        // Timeline of a Timeline event
        if (this.getEventType().equals(EventType.TIMELINE_EVENT))
        {
            // A Timeline Event must have a timeline set, or this throws. The link is saved by
            // timeline name, so timeline names have to be unique to be resolved back.
            writer.key("timelineOfTimelineEvent").value(this.getEventTimeline().getName());
        }

        // Extra details for events in rows (Timelines and General Events)
        if (this.getEventType().equals(EventType.TIMELINE)
                || this.getEventType().equals(EventType.GENERAL_EVENT))
        {
            // The row number is written as a string, not as a JSON number.
            writer.key("row").value(String.valueOf(mainGUI.getRowData().getRowOfEvent(this)));

            // "first fit" if true or forced own row (reverse of first fit) otherwise
            writer.key("firstFit").value(this.getFirstFit());
        }

        // Extra details for non-Timed events
        if (this.getEventType().equals(EventType.UNTIMED))
        {
            // The type is UNTIMED here, so the getter's guard never replaces the value with 0.
            writer.key("untimedSequenceNo").value(this.getSequenceNo());
        }

        // Write out any metadata.
        // Can be empty
        this.metaDataToJSON(writer, mainGUI);

        // Extra details for Timelines
        // only written if the segment list exists and is not empty
        if (this.getEventType().equals(EventType.TIMELINE)
                && this.segmentList != null && this.segmentList.getNumberOfSegments() > 0)
        {
            // The key is absent when there are no segments, so a reader must treat a missing
            // "segments" key as an empty list.
            writer.key("segments").array();

            // Segments are written in their current list order. getEventHTMLSummary sorts that
            // same list, so a save made after a summary has been produced comes out sorted by
            // start.
            for (int j = 0; j < segmentList.getNumberOfSegments(); ++j)
            {
                // Get this segment and ask it to write its JSON...
                Segment tmpSegment = segmentList.getASegment(j);
                tmpSegment.toJSON(writer, mainGUI);
            }

            writer.endArray();
        }

        writer.endObject(); // end of object
    } // of source EVENT as JSON


    // Returns a simple HTML version of this Event and its details.
    //
    public String getEventHTMLSummary(CDgui mainGUI)
    {
        String result = "";

        // 1st heading with Type and then Name - NEVER ID.
        result = "<h1>" + this.getEventType().toString() + " ";
        // The name is flattened first, then escaped, so any markup characters in it show as text.
        result += escapeHtml(Utils.flatline(this.getName())) + "</h1>\n";


        // Start Date and (if present) End date for everything except Untimed events.
        if (!this.getEventType().equals(EventType.UNTIMED))
        {
            result += "<h2>Dates</h2>\n";

            // Every non-Untimed event must have dates here. The late start date may be null and is
            // passed through as is.
            result += "Start: " + this.getDates().getSimpleDate(this.getDates().getEarlyStartDate(),
                    this.getDates().getLateStartDate()) + "<br>\n";

            if (this.getDates().getEarlyEndDate() != null)
            {
                result += "End : " + this.getDates().getSimpleDate(this.getDates().getEarlyEndDate(),
                        this.getDates().getLateEndDate()) + "<br>\n";
            }
        }

        // Timeline - Segments.
        if (this.getEventType().equals(EventType.TIMELINE))
        {
            SegmentList ourSegs = this.segmentList;
            if ((ourSegs != null) && (ourSegs.getNumberOfSegments() != 0))
            {
                // This reorders the event's own segment list, not a copy, so the sort persists
                // after the summary is built.
                ourSegs.sortSegmentsByStart();
                result += "<h2>Segments</h2>\n";
                for (int i = 0; i < ourSegs.getNumberOfSegments(); i++)
                {
                    Segment s = ourSegs.getASegment(i);
                    result += "<h3>" + escapeHtml(s.getText()) + "</h3>\n";
                    result += "Start: " + s.getDates().getSimpleDate(s.getDates().getEarlyStartDate(),
                            s.getDates().getLateStartDate()) + "<br>\n";
                    result += "End: " + s.getDates().getSimpleDate(s.getDates().getEarlyEndDate(),
                            s.getDates().getLateEndDate()) + "<br>\n";
                } // of each segment (if any)
            } // of if segments exist
        } // of if Timeline


        // Description and links.
        // Can apply to everything.

        String tmp = this.getDescription();

        if ((!tmp.isEmpty()) && (!(tmp.isBlank())))
        // isBlank also ignores descriptions made only of whitespace.
        {
            result += "<h2>Description</h2>\n";
            // Escaping must happen before the replacement, or the inserted <br> tags would be
            // escaped too. The match is the two-character sequence backslash-n, not a newline
            // character. escapeHtml leaves backslashes alone, so the sequence survives it; for
            // example "a\nb" becomes "a<br>\nb".
            tmp = escapeHtml(tmp).replace("\\n", "<br>\n");
            result += tmp + "<br>\n";

            // Links are only shown together with a description
            if (this.getLinks().size() != 0)
            {
                result += "<h2>Links</h2>\n";
                for (int j = 0; j < (this.getLinks().size()); j++)
                {
                    result += Utils.makeExtLink(this.getLinks().get(j).getURL(), this.getLinks().get(j).getText())
                            + "<br>\n";
                } // of URL link array
            }
        }


        // Show events on Timeline (if any).
        if (this.getEventType().equals(EventType.TIMELINE))
        {
            // the event list may be null
            if ((this.getTlEventList() != null)
                    && (this.getTlEventList().getNumberOfEventsOnly() != 0))
            {
                // Counted with getNumberOfEventsOnly, unlike getListOfTlEvents, which uses
                // getTotalNumberOfEvents.
                result += "<h2>Timeline Events</h2>";

                // Each event is a link to its popup
                for (int j = 0; j < this.getTlEventList().getNumberOfEventsOnly(); j++)
                {
                    Event ourEv = this.getTlEventList().getEventByIndex(j);
                    // The corrected name is used for both the target file and the visible link
                    // text, so it must match the names used when the popup pages are written.
                    String eventName = Utils.correctFilename(ourEv.getName());
                    String eventFileName = "./" + eventName + ".html";
                    // For an event whose corrected name is Ship, this produces
                    // myPopup('./Ship.html', 'Ship', '750', '450').
                    String namePopup = "<a onclick=\"javascript:myPopup('" + eventFileName +
                            "', '" + eventName + "',  '" +
                            INITIAL_POPUP_WIDTH + "', '" + INITIAL_POPUP_HEIGHT + "')\">" +
                            eventName + "</a>";

                    // Each event on new line.
                    result += namePopup + "<br>\n";
                }

            }

        } // of handling timeline events


        // Connections for the event.
        // First check if connections exist (big 'if'), then deal with incoming ones and then outgoing ones.

        ConnectionData allConnections = mainGUI.getInput().getConnections();

        // The heading is added only when at least one connection starts or ends at this event. The
        // global count is checked first so that the per-event lookups are skipped when nothing is
        // connected at all.
        if ((allConnections.getNumberOfConnections() != 0)
                && ((allConnections.getConnectedEvents(this, ConnectionData.Direction.INCOMING)
                .getNumberOfConnections() != 0)
                || (allConnections.getConnectedEvents(this,
                ConnectionData.Direction.OUTGOING).getNumberOfConnections() != 0)))
        {
            result += "<h2>Connections</h2>\n";

            // local variable for event connections (i.e. where to/from it)
            ConnectionData inConnections = allConnections.getConnectedEvents(this, ConnectionData.Direction.INCOMING);
            inConnections.sortConnectionsByName();

            if (inConnections.getNumberOfConnections() != 0)
            {
                result += "<h3>Incoming</h3>\n";

                for (int i = 0; i < inConnections.getNumberOfConnections(); i++)
                {
                    String eventName = Utils.correctFilename(inConnections.getConnection(i).getSourceEvent()
                            .getName());
                    String eventFileName = "./" + eventName + ".html";
                    String namePopup = "<a onclick=\"javascript:myPopup('" + eventFileName +
                            "', '" + eventName + "',  '" +
                            INITIAL_POPUP_WIDTH + "', '" + INITIAL_POPUP_HEIGHT + "')\">" +
                            eventName + "</a>";

                    result += "<strong> from </strong>" + namePopup + " : " +
                            escapeHtml(inConnections.getConnection(i).getName())
                                    .replace("\\n", " ") + "\n";
                    result += "<blockquote>" + escapeHtml(inConnections.getConnection(i)
                            .getDescription()).replace("\\n", "<br>")
                            + "</blockquote>\n";
                } // of each from connection
            } // of if there are from connections


            // Now outgoing to show after the incoming connections.
            ConnectionData outConnections = allConnections.getConnectedEvents(this, ConnectionData.Direction.OUTGOING);
            outConnections.sortConnectionsByName();

            if (outConnections.getNumberOfConnections() != 0)
            {
                result += "<h3>Outgoing</h3>\n";

                for (int i = 0; i < outConnections.getNumberOfConnections(); i++)
                {
                    String eventName = Utils.correctFilename(outConnections.getConnection(i).getDestEvent().getName
                            ());
                    String eventFileName = "./" + eventName + ".html";
                    String namePopup = "<a onclick=\"javascript:myPopup('" + eventFileName +
                            "', '" + eventName + "',  '" +
                            INITIAL_POPUP_WIDTH + "', '" + INITIAL_POPUP_HEIGHT + "')\">" +
                            eventName + "</a>";

                    result += "<strong> to </strong>" + namePopup + " : " +
                            escapeHtml(outConnections.getConnection(i).getName()).replace(
                                    "\\n", " ") + "<br>\n";
                    result += "<blockquote>" + escapeHtml(outConnections.getConnection(i).getDescription()).replace("\\n",
                            "<br>") + "</blockquote>\n";
                } // of each to connection
            } // of if there are to connections
        } // of if connections exist
        return result;
    } // of getHTMLSummary


    // Encodes plain text for inclusion in HTML content.
    private static String escapeHtml(String text)
    {
        // Null passes through as null. When concatenated into the page it then appears as the text
        // "null".
        if (text == null)
        {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            switch (c)
            {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                // Both quote kinds are escaped as well, so the result can also sit inside an
                // attribute value.
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
} // of Event
