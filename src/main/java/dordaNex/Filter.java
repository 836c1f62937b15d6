package dordaNex;

import java.time.LocalDate;
import java.util.ArrayList;

import org.json.JSONWriter;

/**
 * Simple class to represent the overall filter settings for a View in database screen, that is the list of stages
 * for the filter (each stage itself being an AND or OR).
 */
class Filter
{
    /**
     * Saves the (optional) explore directions, i.e. forward events, back events, or both.
     */
    public enum ExploreDirection
    {
        /**
         * These constants are written to the saved filter by name, so renaming one changes the
         * files it produces.
         */
        BACK,
        FORWARD,
        BOTH
    }


    // Fields of settings

    // Name for the filter.
    private String name;

    // Description of the filter.
    private String description;

    // Various filter options
    private boolean hideConnections; // hide connections entirely even if on screen
    private boolean hideCnNames; // hide connection names if on screen
    private boolean hideEmptyRows; // hide empty rows (normally preserved for neater view)
    private boolean showNoTags; // Show events with no tags in any stage of the filter.
    /**
     * Saved under the key "showTimelinsOfEvents" in toJSON, and a reader has to use that exact
     * spelling.
     */
    private boolean showTimelines; // Show if any events (and segments) on a Timeline show too.

    // Number of "explore" iterations
    private int exploreIterations;

    // Explore direction - how to go through the search.
    // Optional of course if iterations are zero.
    private ExploreDirection exploreDirection;

    // Optional time limits on the (explore) search, null if not entered by user.
    private LocalDate notBeforeDate;

    private LocalDate notAfterDate;


    // List of stages as filter stage objects.
    private ArrayList<FilterStage> stages = new ArrayList<>();


    /**
     * Adds a new actively-editable filter stage to the internal list.
     * (Other usage is a SavedFilterStage, for example when using a View.)
     *
     * @param mainGUI  Main GUI passed on to the stage.
     * @param logicIn  Logic used by the stage (also as a separate operation but keeping model for View and similarity).
     * @param opIn     Operation used by the stage.
     * @param tagsIn   Tag list used by the stage ((could be empty))
     * @param sel autolisterner for the stage.
     */
    public void addStageActive(CDgui mainGUI, FilterEditor.Logic logicIn, FilterEditor.Operation opIn, TagList tagsIn,
                               FilterStageEditor.StageEditorListener sel)
    {
        stages.add(new ActiveFilterStage(mainGUI, logicIn, opIn, tagsIn, sel));
    }

    /**
     * As above but adding an active filter stage at a specified index.
     *
     * @param index    index to add the stage AT.
     * @param mainGUI  Main GUI passed on to the stage.
     * @param logicIn  Logic used by the stage (also as a separate operation but keeping model for View and similarity).
     * @param opIn     Operation used by the stage.
     * @param tagsIn   Tag list used by the stage ((could be empty))
     * @param listener autolisterner for the stage.
     */
    public void addStageActive(int index, CDgui mainGUI, FilterEditor.Logic logicIn, FilterEditor.Operation opIn, TagList tagsIn,
                               FilterStageEditor.StageEditorListener listener)
    {
        // The index must be between 0 and the current stage count inclusive, or ArrayList throws
        // IndexOutOfBoundsException. Later stages shift up by one.
        stages.add(index, new ActiveFilterStage(mainGUI, logicIn, opIn, tagsIn, listener));
    }


    /**
     * Adds a new (static) saved filter stage to the internal list. NOTE that this is a distinct type separate from an
     * active one.
     * (Other usage is an ActiveFilterStage.)
     *
     * @param logicIn Logic used by the stage (also as a separate operation but keeping model for View and similarity).
     * @param opIn    Operation used by the stage.
     * @param tagsIn  Tag list used by the stage ((could be empty))
     */
    public void addStageSaved(FilterEditor.Logic logicIn, FilterEditor.Operation opIn, TagList tagsIn)
    {
        stages.add(new SavedFilterStage(logicIn, opIn, tagsIn));
    }


    /**
     * Adds an already created filter stage to the internal list.
     *
     * @param stageIn Filter stage to add, any type.
     */
    public void addStage(FilterStage stageIn)
    {
        stages.add(stageIn);
    }


    /**
     * Delete the filter stage at the given index of the internal data.
     *
     * @param i Index to delete within array.
     */
    public void removeStage(int i)
    {
        // Later stages shift down by one, so any index held for them is off by one afterwards.
        // toJSON renumbers from the current order.
        stages.remove(i);
    }


    /**
     * Returns the count of how many filter stages in total this filter has.
     * Often used to know how many to expect when reading out
     * such values again.
     *
     * @return (Integer) Number of filter stages, 0 if none.
     */
    public int getNumFilterStages()
    {
        return stages.size();
    }


    /**
     * In the event that we want to re-use this filter and add new stages on top, we need a way to clear old stages.
     *
     */
    public void clearStages()
    {
        // Only the stages are removed; name, description, options, explore settings and date
        // limits are kept.
        stages.clear();
    }


    /**
     * Returns (Active!) Filter Stage i, i.e. the specified stage at index i.
     *
     * @param idx Index of stage to return.
     * @return (FilterStage) Contents of the requested stage.
     */
    public ActiveFilterStage getFilterStageActive(int idx)
    {
        // Throws ClassCastException if the stage at idx is a SavedFilterStage.
        return (ActiveFilterStage) stages.get(idx);
    }

    /**
     * Returns (Saved!) Filter Stage i, i.e. the specified stage at index i.
     *
     * @param idx Index of stage to return.
     * @return (FilterStage) Contents of the requested stage.
     */
    public SavedFilterStage getFilterStageSaved(int idx)
    {
        // Throws ClassCastException if the stage at idx is an ActiveFilterStage. toJSON relies on
        // this getter, so it needs every stage to be saved.
        return (SavedFilterStage) stages.get(idx);
    }


    /**
     * Returns the name for this filter.
     *
     * @return (String) Name of filter.
     */
    public String getName()
    {
        return name;
    }

    /**
     * set the name for this filter.
     *
     * @param name New name to set.
     */
    public void setName(String name)
    {
        this.name = name;
    }


    /**
     * Returns the description for this filter.
     *
     * @return (String) Description of the filter.
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * Set the description of the filter to the supplied parameter.
     *
     * @param description Text of the new filter description.
     */
    public void setDescription(String description)
    {
        this.description = description;
    }


    /**
     * Returns the operation for the filter stage at index idx.
     *
     * @param idx Index of filter stage.
     * @return (Operation) The requested operation of the filter at index idx.
     */
    public FilterEditor.Operation getOperation(int idx)
    {
        return stages.get(idx).getOperation();
    }

    /**
     * Returns the logic for the filter stage at index idx.
     *
     * @param idx Index of filter stage.
     * @return (Logic) The requested logic of the filter at index idx.
     */
    public FilterEditor.Logic getLogic(int idx)
    {
        return stages.get(idx).getLogic();
    }


    //
    // Getters and setters for the various filter settings
    //

    /**
     * Return state of "show events with no tags" setting.
     *
     * @return (Boolean) true if we are showing events with no tags.
     */
    public boolean isShowNoTags()
    {
        return showNoTags;
    }

    /**
     * Sets the "show events with no tags" setting. If set, events that have no tags will be always be shown
     * regardless of stage.
     *
     * @param showNoTags (Boolean) true if to show events with no tags will be displayed.
     */
    public void setShowNoTags(boolean showNoTags)
    {
        this.showNoTags = showNoTags;
    }


    /**
     * See if showing timelines setting is enabled.
     *
     * @return (Boolean) true if timelines will be shown.
     */
    public boolean isShowTimelines()
    {
        return showTimelines;
    }

    /**
     * Sets the "show timelines" setting. If set, timelines and their segments will be displayed and the tags will be
     * included in the filter if needed.
     *
     * @param showTimelines (Boolean) true if timelines will be displayed.
     */
    public void setShowTimelines(boolean showTimelines)
    {
        this.showTimelines = showTimelines;
    }


    /**
     * See if showing hide connections setting is enabled.
     *
     * @return (Boolean) true if connections will be hidden anyway.
     */
    public boolean isHideConnections()
    {
        return hideConnections;
    }

    /**
     * Sets the "hide connections" setting. If set, and connections exist, they won't be drawn. This mostly makes sense
     * when naturally no filtering has been done unless it's to remove a LOT of connections entirely so throw that in
     * as well.
     *
     * @param hideConnections (Boolean) true if connections will NOT be displayed.
     */
    public void setHideConnections(boolean hideConnections)
    {
        this.hideConnections = hideConnections;
    }

    /**
     * Return whether show hide connection name setting is enabled (or not).
     *
     * @return (Boolean) true if hiding connection names even if drawing them (i.e. the connection) anyway.
     */
    public boolean isHideCnNames()
    {
        return hideCnNames;
    }

    /**
     * Sets the "Hide connection names" setting. If set, and connections ARE drawn (i.e. no "hideConnections") then the
     * name of the connections, i.e. the arrows as text, will be hidden.
     *
     * @param hideCnNames (Boolean) true if connection NAMES won't be displayed (but connection lines may be, if not
     *                    otherwise blocked).
     */
    public void setHideCnNames(boolean hideCnNames)
    {
        this.hideCnNames = hideCnNames;
    }


    /**
     * Return "hide empty rows" setting (enabled or not).
     *
     * @return (Boolean) true if it hide empty rows. NOTE the default is NOT to do this.
     */
    public boolean isHideEmptyRows()
    {
        return hideEmptyRows;
    }

    /**
     * Set the "hide empty rows" setting (enabled or not). Normally this is off (false) and the rows are kept to keep
     * the same general shape of diagram but sometimes you want to remove empty rows, so this is a preset setting for
     * that.
     *
     * @param hideEmptyRows (Boolean) true if it hide empty rows.
     */
    public void setHideEmptyRows(boolean hideEmptyRows)
    {
        this.hideEmptyRows = hideEmptyRows;
    }


    /**
     * Get number of explore iterations.
     *
     * @return (Integer) iterations when exploring connections
     */
    public int getExploreIterations()
    {
        return exploreIterations;
    }


    /**
     * Sets iterations for a search. Warning: it overwrites the existing value.
     * You may well want to set the other values (direction and maybe dates) at the same time if used.
     *
     * @param iter Iterations to set for the search.
     */
    public void setExploreIterations(int iter)
    {
        // No range check is made here. Zero means no exploring, and then the direction and date
        // limits are not needed.
        this.exploreIterations = iter;
    }


    /**
     * Gets the optional explore direction saved (e.g. going forward or back or both).
     *
     * @return Explore direction (BACK, FORWARD, BOTH).
     */
    public ExploreDirection getExploreDirection()
    {
        return exploreDirection;
    }


    /**
     * Set optional explore direction (from iterating connections).
     * Set this with setExploreIterations and maybe dates
     *
     * @param dir direction of iteration.
     */
    public void setExploreDirection(ExploreDirection dir)
    {
        exploreDirection = dir;
    }


    /**
     * Null when no lower limit was entered.
     */
    public LocalDate getNotBeforeDate()
    {
        return notBeforeDate;
    }

    /**
     * Passing null clears the limit; toJSON then omits the "notBefore" key.
     */
    public void setNotBeforeDate(LocalDate d)
    {
        notBeforeDate = d;
    }


    /**
     * Null when no upper limit was entered.
     */
    public LocalDate getNotAfterDate()
    {
        return notAfterDate;
    }

    public void setNotAfterDate(LocalDate d)
    {
        notAfterDate = d;
    }


    //
    // To JSON, used when writing out the filter to file.

    /**
     * A JSON version of this filter and its details.
     *
     * @param writer writer who will write JSON data.
     */
    public void toJSON(JSONWriter writer)
    {
        // Name, exploreDirection and the later description are written even when null, appearing
        // as JSON null. The direction is written even when the iteration count is zero.
        writer.object()
                .key("name").value(name)
                .key("showNoTags").value(this.isShowNoTags())
                .key("showTimelinsOfEvents").value(this.isShowTimelines())
                .key("hideConnections").value(this.isHideConnections())
                .key("hideConnectionNames").value(this.isHideCnNames())
                .key("hideEmptyRows").value(this.isHideEmptyRows())

                .key("exploreIterations").value(this.exploreIterations)
                .key("exploreDirection").value(this.exploreDirection);

        // The date keys appear only when a limit is set, so a reader must treat a missing key as
        // no limit.
        if (this.notBeforeDate != null)
        {
            writer.key("notBefore").value(Utils.dayFormatterOut.format(this.notBeforeDate));
        }

        if (this.notAfterDate != null)
        {
            writer.key("notAfter").value(Utils.dayFormatterOut.format(this.notAfterDate));
        }

        writer.key("description").value(description).key("stages")
                .array();
        // Each stage records its position as "index", counted from 0 in the current list order.
        for (int j = 0; j < this.getNumFilterStages(); j++)
        {
            // Tags are read through getFilterStageSaved, so each stage must be a SavedFilterStage
            // or this throws ClassCastException.
            writer.object()
                    .key("index").value(j)
                    .key("logic").value(this.getLogic(j))
                    .key("operation").value(this.getOperation(j))
                    .key("tags")
                    .value(getFilterStageSaved(j).getTags().getTagsAsString())
                    .endObject();
        }
        // Closes the "stages" array and then the filter object opened at the top; both must stay
        // paired with those opens.
        writer.endArray()
                .endObject();
    }
}
