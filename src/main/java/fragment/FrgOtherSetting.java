package fragment;

/**
 * The "My Settings" tab: the service's enable/disable guide that FrgDummy1 shows.
 */
public class FrgOtherSetting extends FrgDummy1 {
}
