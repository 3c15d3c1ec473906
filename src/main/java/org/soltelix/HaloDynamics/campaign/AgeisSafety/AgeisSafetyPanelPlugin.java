/*
 * Builds and runs a custom dialog panel with a portrait and text column on the left, and on the
 * right a strip of category buttons, a scrolling list of checkbox options for the active category,
 * and an action bar with the running total and submit and cancel buttons. init must run first: it
 * computes the layout fields that renderBelow, the builders and drawPanelBox all read, creates the
 * fixed widgets, then opens the first category. buttonPressed routes clicks: category ids rebuild
 * the option list, option ids update selectedOptions and the total, and the two string ids submit
 * or close. selectedOptions outlives each rebuild, so choices in one category stay selected while
 * another is shown, and all of them count toward the total.
 */
package org.soltelix.HaloDynamics.campaign.AgeisSafety;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.BaseCustomUIPanelPlugin;
import com.fs.starfarer.api.campaign.CustomVisualDialogDelegate;
import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.api.ui.ButtonAPI;
import com.fs.starfarer.api.ui.CustomPanelAPI;
import com.fs.starfarer.api.ui.LabelAPI;
import com.fs.starfarer.api.ui.PositionAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.GL11;

public final class AgeisSafetyPanelPlugin extends BaseCustomUIPanelPlugin {

	/**
	 * Layout spacing in panel units; both the boxes drawn in renderBelow and the widget offsets
	 * are derived from these, so changing one moves both in step.
	 */
	private static final float PAD = 18f;
	private static final float GAP = 12f;
	private static final float CATEGORY_HEIGHT = 48f;
	private static final float ACTION_HEIGHT = 72f;
	private static final float LEFT_TEXT_HEIGHT = 112f;
	private static final float OPTION_BUTTON_HEIGHT = 40f;

	private final AgeisSafetyUI.Config config;
	private final InteractionDialogAPI dialog;

	private CustomPanelAPI panel;
	private CustomVisualDialogDelegate.DialogCallbacks callbacks;
	private PositionAPI position;

	/**
	 * Stays null until init opens a category, and stays null for good when the config has no
	 * categories.
	 */
	private AgeisSafetyUI.Category currentCategory;
	/**
	 * Insertion-ordered, so the submit handler receives options in the order they were ticked;
	 * keyed by Option instance, since Option does not override equals.
	 */
	private final Set<AgeisSafetyUI.Option> selectedOptions = new LinkedHashSet<AgeisSafetyUI.Option>();
	private final Map<AgeisSafetyUI.Category, ButtonAPI> categoryButtons = new LinkedHashMap<AgeisSafetyUI.Category, ButtonAPI>();
	/**
	 * Holds only the checkboxes of the category currently shown, because it is cleared on each
	 * rebuild.
	 */
	private final Map<AgeisSafetyUI.Option, ButtonAPI> optionButtons = new LinkedHashMap<AgeisSafetyUI.Option, ButtonAPI>();

	private TooltipMakerAPI optionScroller;
	private LabelAPI amountLabel;

	/**
	 * Captured once in init; positionChanged updates only position, which renderBelow and
	 * drawPanelBox use for the screen offset.
	 */
	private float panelWidth;
	private float panelHeight;
	private float leftWidth;
	private float rightX;
	private float rightWidth;
	private float optionTop;
	private float optionHeight;

	public AgeisSafetyPanelPlugin(AgeisSafetyUI.Config config, InteractionDialogAPI dialog) {
		this.config = config;
		this.dialog = dialog;
	}

	/**
	 * Order matters: calculateLayout fills the fields every builder reads, and createActionBar
	 * must create amountLabel before updateAmountLabel can show anything.
	 */
	public void init(CustomPanelAPI panel, CustomVisualDialogDelegate.DialogCallbacks callbacks) {
		this.panel = panel;
		this.callbacks = callbacks;
		this.position = panel.getPosition();
		this.panelWidth = position.getWidth();
		this.panelHeight = position.getHeight();

		calculateLayout();
		createLeftColumn();
		createCategoryButtons();
		createActionBar();

		// With categories, switchCategory builds the list for the first one; otherwise the
		// scroller is built with currentCategory null and shows the no-options message.
		if (!config.getCategories().isEmpty()) {
			switchCategory(config.getCategories().get(0));
		} else {
			rebuildOptionScroller();
		}
		updateAmountLabel();
	}

	@Override
	public void positionChanged(PositionAPI position) {
		this.position = position;
	}

	@Override
	public void renderBelow(float alphaMult) {
		// There is nothing to draw until init or positionChanged has supplied a position.
		if (position == null) {
			return;
		}

		// Attributes are saved here and restored at the end, so that disabling textures and
		// changing the blend mode and colour do not leak into whatever renders next.
		GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

		// Boxes, in order: full backdrop, portrait area, text area below it, category strip,
		// option list and action bar; their sizes mirror the ones used by the builders and
		// calculateLayout.
		drawPanelBox(0f, 0f, panelWidth, panelHeight, new Color(3, 12, 18), alphaMult * 0.94f);
		drawPanelBox(
				PAD,
				PAD,
				leftWidth,
				panelHeight - PAD * 2f - LEFT_TEXT_HEIGHT - GAP,
				new Color(9, 26, 36),
				alphaMult * 0.82f
		);
		drawPanelBox(
				PAD,
				panelHeight - PAD - LEFT_TEXT_HEIGHT,
				leftWidth,
				LEFT_TEXT_HEIGHT,
				new Color(9, 26, 36),
				alphaMult * 0.82f
		);
		drawPanelBox(rightX, PAD, rightWidth, CATEGORY_HEIGHT, new Color(9, 26, 36), alphaMult * 0.82f);
		drawPanelBox(rightX, optionTop, rightWidth, optionHeight, new Color(7, 20, 29), alphaMult * 0.82f);
		drawPanelBox(rightX, panelHeight - PAD - ACTION_HEIGHT, rightWidth, ACTION_HEIGHT, new Color(9, 26, 36), alphaMult * 0.82f);

		GL11.glPopAttrib();
	}

	/**
	 * Button ids are the objects passed to addButton or addAreaCheckbox, so the instanceof checks
	 * tell category, option and action buttons apart.
	 */
	@Override
	public void buttonPressed(Object buttonId) {
		if (buttonId instanceof AgeisSafetyUI.Category) {
			switchCategory((AgeisSafetyUI.Category) buttonId);
			return;
		}

		if (buttonId instanceof AgeisSafetyUI.Option) {
			AgeisSafetyUI.Option option = (AgeisSafetyUI.Option) buttonId;
			ButtonAPI button = optionButtons.get(option);
			// The checkbox has already toggled when this runs, so its checked state is the new
			// choice; an option with no button in optionButtons counts as unchecked and is
			// dropped.
			if (button != null && button.isChecked()) {
				selectedOptions.add(option);
			} else {
				selectedOptions.remove(option);
			}
			updateAmountLabel();
			return;
		}

		if ("submit".equals(buttonId)) {
			submit();
		} else if ("cancel".equals(buttonId)) {
			close();
		}
	}

	/**
	 * Example: a 1000 by 700 panel gives leftWidth max(230, 290) = 290, rightX 18 + 290 + 24 =
	 * 332, rightWidth 1000 - 332 - 18 = 650, optionTop 18 + 48 + 12 = 78 and optionHeight 700 - 78
	 * - 72 - 18 - 12 = 520.
	 */
	private void calculateLayout() {
		leftWidth = Math.max(230f, panelWidth * 0.29f);
		rightX = PAD + leftWidth + GAP * 2f;
		rightWidth = panelWidth - rightX - PAD;
		optionTop = PAD + CATEGORY_HEIGHT + GAP;
		optionHeight = panelHeight - optionTop - ACTION_HEIGHT - PAD - GAP;
	}

	private void createLeftColumn() {
		// This matches the portrait box drawn in renderBelow, leaving LEFT_TEXT_HEIGHT plus one
		// GAP below it for the text.
		float portraitHeight = panelHeight - PAD * 2f - LEFT_TEXT_HEIGHT - GAP;

		PortraitPlugin portraitPlugin = new PortraitPlugin(config.getPortraitSpritePath());
		CustomPanelAPI portraitPanel = panel.createCustomPanel(leftWidth, portraitHeight, portraitPlugin);
		// The child plugin takes its position from the new panel here, so render has a position to
		// use even before any positionChanged call.
		portraitPlugin.init(portraitPanel);
		panel.addComponent(portraitPanel).inTL(PAD, PAD);

		TooltipMakerAPI text = panel.createUIElement(leftWidth - 16f, LEFT_TEXT_HEIGHT - 12f, false);
		text.setParaFontDefault();
		// Limit -1 keeps trailing empty lines, and empty lines become a single space so each still
		// adds a paragraph; the first line uses the player colour with no top padding, and the
		// rest are light gray with 4 padding.
		String[] lines = config.getLeftText().split("\\n", -1);
		for (int i = 0; i < lines.length; i++) {
			text.addPara(lines[i].length() == 0 ? " " : lines[i], i == 0 ? Misc.getBasePlayerColor() : Color.LIGHT_GRAY, i == 0 ? 0f : 4f);
		}
		panel.addUIElement(text).inTL(PAD + 8f, panelHeight - PAD - LEFT_TEXT_HEIGHT + 6f);
	}

	private void createCategoryButtons() {
		List<AgeisSafetyUI.Category> categories = config.getCategories();
		// With no categories, a notice replaces the strip and categoryButtons stays empty.
		if (categories.isEmpty()) {
			TooltipMakerAPI empty = panel.createUIElement(rightWidth - 16f, 40f, false);
			empty.addPara("尚未配置功能分类", Misc.getGrayColor(), 0f);
			panel.addUIElement(empty).inTL(rightX + 8f, PAD + 8f);
			return;
		}

		float buttonGap = 6f;
		// Example: two categories on rightWidth 650 share 650 - 16 - 6 = 628, so each is 314 wide,
		// placed at rightX + 8 and rightX + 8 + 320.
		float availableWidth = rightWidth - 16f - buttonGap * (categories.size() - 1);
		float buttonWidth = availableWidth / categories.size();
		for (int i = 0; i < categories.size(); i++) {
			final AgeisSafetyUI.Category category = categories.get(i);
			TooltipMakerAPI holder = panel.createUIElement(buttonWidth, CATEGORY_HEIGHT - 8f, false);
			// The Category object itself is the button id that buttonPressed checks for.
			ButtonAPI button = holder.addButton(category.getName(), category, Misc.getBasePlayerColor(), Misc.getDarkPlayerColor(), buttonWidth, CATEGORY_HEIGHT - 10f, 0f);
			categoryButtons.put(category, button);
			panel.addUIElement(holder).inTL(rightX + 8f + i * (buttonWidth + buttonGap), PAD + 5f);
		}
	}

	private void createActionBar() {
		float top = panelHeight - PAD - ACTION_HEIGHT;
		float buttonWidth = 122f;
		float buttonHeight = OPTION_BUTTON_HEIGHT;
		// The total label takes whatever width the two buttons leave, but at least 180; with
		// rightWidth 650 that is 650 - 244 - 36 = 370.
		float amountWidth = Math.max(180f, rightWidth - buttonWidth * 2f - PAD * 2f);

		TooltipMakerAPI amount = panel.createUIElement(amountWidth, ACTION_HEIGHT - 12f, false);
		amount.setParaOrbitronLarge();
		amountLabel = amount.addPara("", Misc.getHighlightColor(), 0f);
		amountLabel.setAlignment(Alignment.LMID);
		panel.addUIElement(amount).inTL(rightX + 12f, top + 16f);

		TooltipMakerAPI submitHolder = panel.createUIElement(buttonWidth, buttonHeight, false);
		submitHolder.setButtonFontOrbitron20Bold();
		submitHolder.addButton("提交", "submit", Misc.getPositiveHighlightColor(), Misc.getDarkPlayerColor(), buttonWidth, buttonHeight, 0f);
		// Submit sits left of cancel: both are measured back from the right edge of the right
		// column, with a 12 inset and a GAP between them.
		panel.addUIElement(submitHolder).inTL(rightX + rightWidth - buttonWidth * 2f - 12f - GAP, top + 16f);

		TooltipMakerAPI cancelHolder = panel.createUIElement(buttonWidth, buttonHeight, false);
		cancelHolder.setButtonFontOrbitron20Bold();
		ButtonAPI cancel = cancelHolder.addButton("取消", "cancel", Misc.getBasePlayerColor(), Misc.getDarkPlayerColor(), buttonWidth, buttonHeight, 0f);
		// Escape presses cancel, which closes the dialog through buttonPressed.
		cancel.setShortcut(Keyboard.KEY_ESCAPE, true);
		panel.addUIElement(cancelHolder).inTL(rightX + rightWidth - buttonWidth - 12f, top + 16f);
	}

	private void switchCategory(AgeisSafetyUI.Category category) {
		currentCategory = category;
		for (Map.Entry<AgeisSafetyUI.Category, ButtonAPI> entry : categoryButtons.entrySet()) {
			// The active category's button is disabled so it cannot be pressed again, and every
			// other category button is re-enabled.
			entry.getValue().setEnabled(entry.getKey() != currentCategory);
		}
		rebuildOptionScroller();
		Global.getSoundPlayer().playUISound("ui_button_pressed", 1f, 0.8f);
	}

	private void rebuildOptionScroller() {
		// The previous list is removed before a new one is added so scrollers do not stack;
		// optionButtons is cleared so buttons from the old category are no longer looked up.
		if (optionScroller != null) {
			panel.removeComponent(optionScroller);
		}
		optionButtons.clear();

		float scrollerWidth = rightWidth - 16f;
		optionScroller = panel.createUIElement(scrollerWidth, optionHeight - 12f, true);
		optionScroller.setParaFontDefault();

		if (currentCategory == null || currentCategory.getOptions().isEmpty()) {
			optionScroller.addPara("当前分类没有可用选项。", Misc.getGrayColor(), 8f);
		} else {
			for (AgeisSafetyUI.Option option : currentCategory.getOptions()) {
				float width = rightWidth - 34f;
				ButtonAPI button = optionScroller.addAreaCheckbox(
						option.getName(),
						option,
						Misc.getBasePlayerColor(),
						Misc.getDarkPlayerColor(),
						Misc.getBrightPlayerColor(),
						width,
						OPTION_BUTTON_HEIGHT,
						8f,
						true
				);
				// Restores ticks from selectedOptions, so returning to a category shows its
				// earlier choices.
				button.setChecked(selectedOptions.contains(option));
				optionButtons.put(option, button);

				// %,d groups thousands with the default locale's separator; for example, 12000
				// becomes 12,000 in an English locale.
				String amountText = String.format("%,d", option.getAmount());
				optionScroller.addPara(option.getDescription() + "    金额: " + amountText, Color.LIGHT_GRAY, 2f);
				optionScroller.addSpacer(6f);
			}
		}

		panel.addUIElement(optionScroller).inTL(rightX + 8f, optionTop + 6f);
	}

	private void updateAmountLabel() {
		// Guards against calls made before createActionBar has created the label.
		if (amountLabel == null) {
			return;
		}
		long total = getTotalAmount();
		String totalText = String.format("%,d", total);
		amountLabel.setText("金额合计: " + totalText);
		// Only the number is highlighted; a negative total, possible because option amounts may be
		// negative, switches it to the negative colour.
		amountLabel.setHighlight(totalText);
		amountLabel.setHighlightColor(total >= 0L ? Misc.getHighlightColor() : Misc.getNegativeHighlightColor());
	}

	/**
	 * Sums every selected option across all categories, not only the one shown; for example,
	 * ticking basic options 1 and 2 from the default config gives 1000 + 2000 = 3000.
	 */
	private long getTotalAmount() {
		long total = 0L;
		for (AgeisSafetyUI.Option option : selectedOptions) {
			total += option.getAmount();
		}
		return total;
	}

	private void submit() {
		AgeisSafetyUI.SubmitHandler handler = config.getSubmitHandler();
		// A missing handler counts as accepted; a handler gets a read-only copy in tick order plus
		// the same total shown in the label, and returning false keeps the panel open with the
		// selection intact.
		boolean accepted = handler == null || handler.submit(Collections.unmodifiableList(new ArrayList<AgeisSafetyUI.Option>(selectedOptions)), getTotalAmount());
		if (accepted) {
			close();
		}
	}

	/**
	 * Prefers the callbacks given to init and falls back to dismissing the dialog directly; does
	 * nothing if neither is available.
	 */
	private void close() {
		if (callbacks != null) {
			callbacks.dismissDialog();
		} else if (dialog != null) {
			dialog.dismiss();
		}
	}

	// Box coordinates are given from the panel's top-left; GL draws from the bottom-left.
	private void drawPanelBox(float topLeftX, float topLeftY, float width, float height, Color fillColor, float alpha) {
		// Example: with panelHeight 700, a box at topLeftY 18 with height 48 gets bottom = y + 700
		// - 18 - 48 = y + 634, the top strip of the panel.
		float left = position.getX() + topLeftX;
		float bottom = position.getY() + panelHeight - topLeftY - height;

		GL11.glColor4f(fillColor.getRed() / 255f, fillColor.getGreen() / 255f, fillColor.getBlue() / 255f, alpha);
		GL11.glBegin(GL11.GL_QUADS);
		GL11.glVertex2f(left, bottom);
		GL11.glVertex2f(left + width, bottom);
		GL11.glVertex2f(left + width, bottom + height);
		GL11.glVertex2f(left, bottom + height);
		GL11.glEnd();

		Color border = new Color(55, 150, 180);
		GL11.glLineWidth(1.5f);
		// The border is drawn over the fill at 90 percent of the box alpha.
		GL11.glColor4f(border.getRed() / 255f, border.getGreen() / 255f, border.getBlue() / 255f, alpha * 0.9f);
		GL11.glBegin(GL11.GL_LINE_LOOP);
		GL11.glVertex2f(left, bottom);
		GL11.glVertex2f(left + width, bottom);
		GL11.glVertex2f(left + width, bottom + height);
		GL11.glVertex2f(left, bottom + height);
		GL11.glEnd();
	}

	/**
	 * Draws the portrait scaled to fit its own panel, or a crossed frame when no sprite is
	 * available.
	 */
	private static final class PortraitPlugin extends BaseCustomUIPanelPlugin {
		private final SpriteAPI sprite;
		private final float spriteWidth;
		private final float spriteHeight;
		private PositionAPI position;

		private PortraitPlugin(String spritePath) {
			SpriteAPI loaded = null;
			// A null or empty path, or a load that throws, leaves sprite null so render draws the
			// placeholder; the exception is logged, not rethrown.
			if (spritePath != null && spritePath.length() > 0) {
				try {
					loaded = Global.getSettings().getSprite(spritePath);
				} catch (RuntimeException ex) {
					Global.getLogger(PortraitPlugin.class).warn("Unable to load AgeisSafety portrait: " + spritePath, ex);
				}
			}
			this.sprite = loaded;
			// Sizes are floored at 1 so the scale divisions in render never divide by zero.
			this.spriteWidth = sprite == null ? 1f : Math.max(1f, sprite.getWidth());
			this.spriteHeight = sprite == null ? 1f : Math.max(1f, sprite.getHeight());
		}

		private void init(CustomPanelAPI panel) {
			position = panel.getPosition();
		}

		@Override
		public void positionChanged(PositionAPI position) {
			this.position = position;
		}

		@Override
		public void render(float alphaMult) {
			if (position == null) {
				return;
			}

			if (sprite != null) {
				// Fits the sprite inside the panel while keeping its aspect ratio: a 256 by 256
				// sprite in a 290 by 500 panel scales by min(1.13, 1.95), drawing about 290 by 290
				// centred.
				float scale = Math.min(position.getWidth() / spriteWidth, position.getHeight() / spriteHeight);
				sprite.setSize(spriteWidth * scale, spriteHeight * scale);
				sprite.setAlphaMult(alphaMult);
				sprite.renderAtCenter(position.getCenterX(), position.getCenterY());
				return;
			}

			// No portrait available: draw a crossed-out placeholder frame.
			GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
			GL11.glDisable(GL11.GL_TEXTURE_2D);
			GL11.glEnable(GL11.GL_BLEND);
			GL11.glColor4f(0.25f, 0.70f, 0.85f, alphaMult * 0.70f);
			GL11.glLineWidth(2f);
			GL11.glBegin(GL11.GL_LINE_LOOP);
			// The frame is inset 8 on every side, using the bottom-left screen coordinates
			// straight from position.
			GL11.glVertex2f(position.getX() + 8f, position.getY() + 8f);
			GL11.glVertex2f(position.getX() + position.getWidth() - 8f, position.getY() + 8f);
			GL11.glVertex2f(position.getX() + position.getWidth() - 8f, position.getY() + position.getHeight() - 8f);
			GL11.glVertex2f(position.getX() + 8f, position.getY() + position.getHeight() - 8f);
			GL11.glEnd();
			GL11.glBegin(GL11.GL_LINES);
			GL11.glVertex2f(position.getX() + 8f, position.getY() + 8f);
			GL11.glVertex2f(position.getX() + position.getWidth() - 8f, position.getY() + position.getHeight() - 8f);
			GL11.glVertex2f(position.getX() + position.getWidth() - 8f, position.getY() + 8f);
			GL11.glVertex2f(position.getX() + 8f, position.getY() + position.getHeight() - 8f);
			GL11.glEnd();
			GL11.glPopAttrib();
		}
	}
}
