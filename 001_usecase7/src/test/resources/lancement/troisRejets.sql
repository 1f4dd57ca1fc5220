-- Deux rejets de plus : trois rejets depassent la limite de 2.
INSERT INTO JK_BENEFICIAIRE VALUES (4, 751, '2900275000004', 'Futur', 'Luc', DATE '2150-03-03', 1);
INSERT INTO JK_BENEFICIAIRE VALUES (5, 751, '2900275000005', 'Futur', 'Lea', DATE '2150-04-03', 1);
